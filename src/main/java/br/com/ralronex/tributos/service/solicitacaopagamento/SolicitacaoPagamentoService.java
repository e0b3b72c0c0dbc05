/*
 * Records payment requests made through the Sicoob integration and tracks them from submission to
 * processing. createSolicitacao starts a request in AGUARDANDO_PROCESSAMENTO using the code from
 * the response. updateSolicitacao later fills in the counts, the caller's situation and the
 * processing date. insertArquivoSolicitacao attaches each returned file to the request. Every
 * method ends by handing the request entity to the inherited save, with null as its second
 * argument.
 */
package br.com.ralronex.tributos.service.solicitacaopagamento;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamento;
import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamentoArquivo;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.pagamento.SolicitacaoPagamentoSicoobResponseDTO;
import br.com.ralronex.tributos.enums.SituacaoSolicitacaoPagamento;

import java.time.LocalDate;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SolicitacaoPagamentoService extends CrudService<SolicitacaoPagamento, Long> {

    public SolicitacaoPagamento createSolicitacao(SolicitacaoPagamentoSicoobResponseDTO response, Convenio convenio,
                                                  LocalDate dataReferencia) {
        // dataInclusao is always today's date, while dataReferencia comes from the caller, so the
        // two can differ.
        SolicitacaoPagamento solicitacaoPagamento = new SolicitacaoPagamento();
        solicitacaoPagamento.setCodigoSolicitacao(response.getResultado().getCodigoSolicitacao());
        solicitacaoPagamento.setSituacao(SituacaoSolicitacaoPagamento.AGUARDANDO_PROCESSAMENTO);
        solicitacaoPagamento.setConvenio(convenio);
        solicitacaoPagamento.setDataInclusao(LocalDate.now());
        solicitacaoPagamento.setDataReferencia(dataReferencia);
        return save(solicitacaoPagamento, null);
    }

    public SolicitacaoPagamento updateSolicitacao(SolicitacaoPagamentoSicoobResponseDTO response,
                                                  SolicitacaoPagamento solicitacaoPagamento,
                                                  SituacaoSolicitacaoPagamento situacao) {
        // Missing totals in the response are stored as 0 rather than null, so a response without
        // counts records zero registers and zero files.
        solicitacaoPagamento.setQuantidadeRegistros(Optional.ofNullable(response.getResultado().getQuantidadeTotalRegistros()).orElse(0));
        solicitacaoPagamento.setQuantidadeArquivo(Optional.ofNullable(response.getResultado().getQuantidadeArquivo()).orElse(0));
        solicitacaoPagamento.setSituacao(situacao);
        solicitacaoPagamento.setDataProcessamento(LocalDate.now());
        return save(solicitacaoPagamento, null);
    }

    public void insertArquivoSolicitacao(SolicitacaoPagamento solicitacaoPagamento,
                                         SolicitacaoPagamentoSicoobResponseDTO response, Long idArquivo) {
        SolicitacaoPagamentoArquivo arquivo = new SolicitacaoPagamentoArquivo();
        arquivo.setCodigoArquivo(idArquivo);
        // replace swaps every ".zip" occurrence, so "lote.zip" becomes "lote.json". A null file
        // name in the response throws NullPointerException here.
        arquivo.setNomeArquivo(response.getResultado().getNomeArquivo().replace(".zip", ".json"));
        arquivo.setConteudoArquivo(response.getResultado().getArquivo());
        arquivo.setSolicitacaoPagamento(solicitacaoPagamento);
        // The file is linked in both directions, through its back-reference and the parent's list,
        // and only the parent is passed to save.
        solicitacaoPagamento.getArquivos().add(arquivo);
        save(solicitacaoPagamento, null);
    }

}
