package com.obterex.sdk.core.orm.exceptions;

/**
 * A failed database operation of the ORM.
 */
public class DbExceptions extends Exception {

    public DbExceptions(String message, Throwable cause) {
        super(message, cause);
    }
}
