/*
 * Creates a standalone registration (cadastro avulso) for a person on behalf of the WEBISS
 * integration, in its own transaction, and turns any failure into a WebIssException.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.service.CadastroAvulsoService;
import br.com.ralronex.tributos.service.exception.WebIssException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class GerarCadastroAvulsoWebIssService {

    private final CadastroAvulsoService cadastroAvulsoService;

    /**
     * REQUIRES_NEW suspends any caller transaction and commits or rolls back this work separately
     * from it.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public CadastroGeral gerarCadastroAvulso(Pessoa pessoa) {
        try {
            return cadastroAvulsoService.newCadastroAvulsoByPessoa(pessoa);
        } catch (Exception e) {
            log.error("Erro ao gerar cadastro avulso para a pessoa: [{}]. Erro: [{}]", pessoa, e.getMessage());
            throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_GERAR_CADASTRO_AVULSO, e.getMessage());
        }
    }
}
