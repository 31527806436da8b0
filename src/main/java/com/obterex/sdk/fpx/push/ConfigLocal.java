/*
 * Empty holder that LocalPushHelper creates during attach; it has no fields to carry settings.
 */
package com.obterex.sdk.fpx.push;

public class ConfigLocal {
}
