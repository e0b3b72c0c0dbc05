/*
 * Declares a no-argument login that returns a LoginRespostaRest.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;

public interface AiseLoginService {
    LoginRespostaRest login();
}
