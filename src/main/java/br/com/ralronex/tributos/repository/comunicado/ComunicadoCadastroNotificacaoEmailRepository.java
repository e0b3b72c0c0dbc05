/*
 * Combines CRUD access to notification e-mail records keyed by Long with the custom effectiveness
 * report query supplied by the Impl class.
 */
package br.com.ralronex.tributos.repository.comunicado;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ComunicadoCadastroNotificacaoEmail;

@SuppressWarnings("unused")
public interface ComunicadoCadastroNotificacaoEmailRepository extends CrudRepository<ComunicadoCadastroNotificacaoEmail, Long>, ComunicadoCadastroNotificacaoEmailCustomRepository {
}
