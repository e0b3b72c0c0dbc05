/*
 * Converts a petition lot that is still a simulation into saved petition documents, and can also
 * move the debt installments behind them into court status. gerarPeticoesLote loads and checks the
 * lot. It resolves the entity, fiscal year, taxation entity and document type once. Then, for each
 * distinct valid item, it builds a Documento with gerarPeticao, links it to the item and saves it,
 * and calls ajuizarDebitos when the lot asks for it. Every record made in one run shares a single
 * date. The lot is saved last, marked as generated.
 */
package br.com.ralronex.tributos.service.documento.peticao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.domain.SituacaoDocumento;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItemDetalhe;
import br.com.ralronex.tributos.domain.documento.peticao.SituacaoLotePeticao;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.DocumentoTipoService;
import br.com.ralronex.tributos.service.EntidadeTributacaoService;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class GeraPeticaoService {

    private final LotePeticaoService lotePeticaoService;
    private final ContextService contextService;
    private final EntidadeTributacaoService entidadeTributacaoService;
    private final DocumentoTipoService documentoTipoService;
    private final DocumentoService documentoService;
    private final DebitoParcelaService debitoParcelaService;

    public GeraPeticaoService(LotePeticaoService lotePeticaoService, ContextService contextService, EntidadeTributacaoService entidadeTributacaoService, DocumentoTipoService documentoTipoService, DocumentoService documentoService, DebitoParcelaService debitoParcelaService) {
        this.lotePeticaoService = lotePeticaoService;
        this.contextService = contextService;
        this.entidadeTributacaoService = entidadeTributacaoService;
        this.documentoTipoService = documentoTipoService;
        this.documentoService = documentoService;
        this.debitoParcelaService = debitoParcelaService;
    }

    /**
     * Turns a simulated lot into real petitions: one Documento per valid lot item, then the lot is
     * marked PETICAO_GERADA with the generation date and user.
     */
    public LotePeticao gerarPeticoesLote(Long idLotePeticao) {
        // Captured once so the petitions, the court-filed installments and the lot all carry the
        // same date, even if the run crosses midnight.
        LocalDate dataGeracao = LocalDate.now();
        LotePeticao lotePeticao = lotePeticaoService.findById(idLotePeticao)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar lote de petição com o id %d", idLotePeticao)));

        // Only a lot in simulation can be generated, which stops a lot already turned into
        // petitions from producing a second set of documents.
        if (!SituacaoLotePeticao.SIMULACAO_GERADA.equals(lotePeticao.getSituacao())) {
            throw new EloValidationException(String.format("O lote com o id %d possui situação diferente de Simulação Gerada.", idLotePeticao));
        }

        // An empty list means no item is left to generate, and the message reports that every CDA
        // is already tied to a petition.
        List<LotePeticaoItem> itensValidos = lotePeticaoService.getItensValidos(idLotePeticao);
        if (itensValidos.isEmpty()) {
            throw new EloValidationException("Não foi possível emitir as petições por que todas as CDAS já estão vinculados com as petições");
        }

        // These context values are read once, outside the loop, and passed into each gerarPeticao
        // call, so all petitions of the lot share them.
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();
        EntidadeTributacao entidadeTributacao = entidadeTributacaoService.findByEntidadeIdAndExercicio(entidade, exercicio);
        DocumentoTipo tipoDocumento = documentoTipoService.findById(TipoDocumentoEnum.PETICAO_DIVIDA_ATIVA.getCodigo());
        // Each document is saved before ajuizarDebitos reads its CDAs. If any step throws, the
        // loop stops and the lot save at the end is not reached.
        itensValidos.stream().distinct().forEach(lotePeticaoItem -> {
            Documento peticaoGerada = gerarPeticao(lotePeticaoItem, entidade, exercicio, entidadeTributacao, tipoDocumento, dataGeracao);
            lotePeticaoItem.setDocumento(peticaoGerada);
            documentoService.save(peticaoGerada, null);
            if (lotePeticao.getAjuizarDebitos()) {
                ajuizarDebitos(peticaoGerada, dataGeracao);
            }
        });
        // The state and generation stamp are applied only after every item has gone through the
        // loop without an exception.
        lotePeticao.setSituacao(SituacaoLotePeticao.PETICAO_GERADA);
        lotePeticao.setDataGeracao(dataGeracao);
        lotePeticao.setUsuarioGeracao(SecurityUtils.getUserAise());
        return lotePeticaoService.save(lotePeticao, null);
    }

    /**
     * Walks every CDA attached to the petition and every debt item of each CDA. It looks up the
     * matching installment by entity, debt year, registry type, registry, debt, sub-debt and
     * installment number, then marks it JUIZO, with both the situation date and the filing date
     * set to the generation date. A missing installment throws and stops the whole generation.
     */
    private void ajuizarDebitos(Documento peticaoGerada, LocalDate dataGeracao) {
        peticaoGerada.getCertidoesDividaAtivaPeticao().forEach(cdaPeticao ->
                cdaPeticao.getDocumentoItemDividaAtivas().forEach(itemDividaAtiva -> {
                    DebitoParcela debitoParcela = debitoParcelaService.findByDebitoParcela(
                            peticaoGerada.getEntidade(),
                            itemDividaAtiva.getExercicioDebito(),
                            itemDividaAtiva.getTipoCadastro(),
                            itemDividaAtiva.getCadastroGeral(),
                            itemDividaAtiva.getDivida().getDivida(),
                            itemDividaAtiva.getSubDivida(),
                            itemDividaAtiva.getParcela()).orElseThrow(() -> new EloValidationException("Nâo foi possível encontrar a parcela para ser ajuizada"));
                    debitoParcela.setSituacaoLegal(SituacaoLegal.JUIZO);
                    debitoParcela.setDataSituacao(dataGeracao);
                    debitoParcela.setDataAjuizamento(dataGeracao);
                    debitoParcelaService.save(debitoParcela, null);
                }));
    }

    /**
     * Builds an unsaved Documento for one lot item from the shared context values, the item's
     * person and CNPJ/CPF, the current user and an open situation.
     */
    private Documento gerarPeticao(LotePeticaoItem lotePeticaoItem, Long entidade, Long exercicio, EntidadeTributacao entidadeTributacao, DocumentoTipo tipoDocumento, LocalDate dataGeracao) {
        Documento documento = new Documento();
        documento.setEntidade(entidade);
        documento.setExercicio(exercicio);
        documento.setDocumentoTipo(tipoDocumento);
        documento.setTipoDocumento(tipoDocumento.getId());
        documento.setEntidadeTributacao(entidadeTributacao);
        documento.setDataEmissao(dataGeracao);
        documento.setPessoa(lotePeticaoItem.getPessoa());
        documento.setCnpjCpf(lotePeticaoItem.getPessoa().getCnpjCpf());
        documento.setUsuario(SecurityUtils.getUserAise());
        documento.setSituacao(SituacaoDocumento.aberto());
        // Header, footer and note are copied from the lot only when non-empty, so empty arrays and
        // blank text are never copied onto the document.
        if (lotePeticaoItem.getLote().getCabecalho() != null && lotePeticaoItem.getLote().getCabecalho().length > 0) {
            documento.setCabecalho(lotePeticaoItem.getLote().getCabecalho());
        }
        if (lotePeticaoItem.getLote().getRodape() != null && lotePeticaoItem.getLote().getRodape().length > 0) {
            documento.setRodape(lotePeticaoItem.getLote().getRodape());
        }
        if (lotePeticaoItem.getLote().getObservacao() != null && !lotePeticaoItem.getLote().getObservacao().trim().isEmpty()) {
            documento.setObservacao(lotePeticaoItem.getLote().getObservacao());
        }
        // When the item does not report differing registries, the first detail's CDA supplies the
        // registry fields. get(0) needs the item to have at least one detail.
        if (!lotePeticaoItem.hasPeticoesCadastrosDiferentes()) {
            Documento cda = lotePeticaoItem.getDetalhes().get(0).getDocumento();
            documento.setTipoCadastro(cda.getTipoCadastro());
            documento.setCadastroGeral(cda.getCadastroGeral());
            documento.setCodigoCadastroGeral(cda.getCodigoCadastroGeral());
        }
        // Each detail contributes its CDA document in detail order, and ajuizarDebitos later walks
        // this list.
        documento.setCertidoesDividaAtivaPeticao(lotePeticaoItem.getDetalhes().stream()
                .map(LotePeticaoItemDetalhe::getDocumento)
                .collect(Collectors.toList()));
        return documento;
    }

}
