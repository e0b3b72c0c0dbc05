/*
 * Returns the aise user linked to the logged-in user through SecurityUtils. It throws
 * IllegalStateException when no such user is linked.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.Optional;

public final class UsuarioUtils {
    public static final String USUARIO_SISTEMA = "SISTEMA";

    private UsuarioUtils() {

    }

    public static String getUsuarioAise() {
        return Optional
                .ofNullable(SecurityUtils.getUserAise())
                .orElseThrow(() -> new IllegalStateException("Necessário vincular um usuário aise ao usuário logado."));
    }
}
