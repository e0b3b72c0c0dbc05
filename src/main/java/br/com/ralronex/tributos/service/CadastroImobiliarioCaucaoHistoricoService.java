/*
 * Appends one history row for an operation on a property deposit. It copies the deposit value, the
 * registration number and type value, the operation type, the current date-time and the user from
 * SecurityUtils, then saves the row through the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucao;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucaoHistorico;
import br.com.ralronex.tributos.enums.TipoOperacaoCaucao;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioCaucaoHistoricoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service
@lombok.RequiredArgsConstructor
public class CadastroImobiliarioCaucaoHistoricoService extends CrudService<CadastroImobiliarioCaucaoHistorico, Long> {

    private final CadastroImobiliarioCaucaoHistoricoRepository cadastroImobiliarioCaucaoHistoricoRepository;

    /**
     * Returns nothing. The timestamp and user are taken at call time, so calling after the deposit
     * change records when it was logged, not when the change itself was made.
     */
    public void salvar(CadastroImobiliarioCaucao cadastroImobiliarioCaucao, TipoOperacaoCaucao tipoOperacao) {
        CadastroImobiliarioCaucaoHistorico historico = new CadastroImobiliarioCaucaoHistorico();
        historico.setCaucao(cadastroImobiliarioCaucao.getCaucao());
        historico.setCadastroGeral(cadastroImobiliarioCaucao.getCadastroGeral().getCadastroGeral());
        historico.setTipoCadastro(cadastroImobiliarioCaucao.getCadastroGeral().getTipoCadastro().getValue());
        historico.setTipoOperacao(tipoOperacao);
        historico.setDataOperacao(LocalDateTime.now());
        historico.setUsuario(SecurityUtils.getUserAise());
        this.cadastroImobiliarioCaucaoHistoricoRepository.save(historico);
    }
}
