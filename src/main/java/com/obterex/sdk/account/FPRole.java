package com.obterex.sdk.account;

import java.io.Serializable;

/**
 * The game role an account is bound to, as shown on the bind-role page.
 */
public class FPRole implements Serializable {
    private static final long serialVersionUID = 1L;

    public String nickName;
    public String avatar;
}
