/*
 * Declares the hand-written query behind the notification effectiveness report, which takes a
 * filter and a page request and returns one page of rows together with overall totals.
 */
package br.com.ralronex.tributos.repository.comunicado;

import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeNotificacoesFilterDTO;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeRelatorioDTO;

import org.springframework.data.domain.Pageable;

public interface ComunicadoCadastroNotificacaoEmailCustomRepository {

    ComunicadoEfetividadeRelatorioDTO efetividadeNotificacoesComunicadoCadastro(ComunicadoEfetividadeNotificacoesFilterDTO filterDTO, Pageable pageable);
}
