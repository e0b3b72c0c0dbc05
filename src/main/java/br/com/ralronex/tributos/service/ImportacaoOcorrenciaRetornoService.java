/*
 * Turns parsed CNAB240 return occurrence items into BaixaAutomaticaDetalhe rows under an already
 * saved payment lote, within a Spring transaction per call. importar reads the lote, convênio,
 * bank and account ids once, fetches two message types, then persists one detail per item keyed by
 * the lote key plus the item's list index. The EntityManager is flushed and cleared every
 * BATCH_SIZE items, which is why associations are set through getReference proxies built from the
 * saved ids.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.util.cnab240.BaixaAutomaticaOcorrenciaItemDTO;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
@Transactional
public class ImportacaoOcorrenciaRetornoService {

    /**
     * Persists between flush and clear; with 2500 items this happens after items 1000 and 2000,
     * and the last 500 are written when the transaction commits.
     */
    private static final int BATCH_SIZE = 1000;

    private final TipoMensagemService tipoMensagemService;

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Importa os itens de ocorrência como detalhes de baixa automática.
     * Otimizado para grandes volumes usando EntityManager direto.
     *
     * @param itens lista de itens de ocorrência a serem importados
     * @param convenio convênio associado
     * @param loteSalvo lote de pagamento já salvo
     * @param situacao classificação da situação dos detalhes
     * @return quantidade de itens persistidos
     */
    public long importar(
            final List<BaixaAutomaticaOcorrenciaItemDTO> itens,
            final Convenio convenio,
            final PagamentoLote loteSalvo,
            final ClassificacaoTipoMensagem situacao) {

        // Ids are captured before the loop because clear() detaches every managed entity, and the
        // references below need only these ids.
        final PagamentoLoteId pagamentoLoteId = loteSalvo.getId();
        final Long convenioId = convenio.getId();
        final Long bancoId = convenio.getBanco().getId();
        final Long contaBancariaId = convenio.getContaBancaria().getId();

        // Both message types are fetched once rather than per item; an empty list still triggers
        // these two lookups and then returns 0.
        final TipoMensagem mensagemOcorrencia = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.OCORRENCIA);
        final TipoMensagem mensagemImportado = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);

        for (int i = 0; i < itens.size(); i++) {
            final BaixaAutomaticaOcorrenciaItemDTO item = itens.get(i);

            final BaixaAutomaticaDetalhe detalhe = new BaixaAutomaticaDetalhe();
            // The key reuses the lote's entidade, exercício and lote with the list index as
            // sequence, so items are numbered 0 to n-1 in list order.
            detalhe.setId(BaixaAutomaticaDetalheId.of(
                    pagamentoLoteId.getEntidade(),
                    pagamentoLoteId.getExercicio(),
                    pagamentoLoteId.getLote(),
                    (long) i
            ));

            detalhe.setSituacao(situacao);
            detalhe.setNossoNumero(item.getNossoNumero());
            detalhe.setDataVencimento(item.getDataVencimento());
            detalhe.setDataCredito(item.getDataCredito());
            detalhe.setDataPagamento(item.getDataPagamento());
            // valor is stored as zero, while valorPago and valorPagoPrincipal both take the item's
            // paid amount.
            detalhe.setValor(BigDecimal.ZERO);
            detalhe.setValorPago(item.getValorPago());
            detalhe.setValorPagoPrincipal(item.getValorPago());
            detalhe.setDetalhe(item.getLinhaCompleta());

            detalhe.setConvenio(entityManager.getReference(Convenio.class, convenioId));
            detalhe.setBanco(entityManager.getReference(Banco.class, bancoId));
            detalhe.setContaBancaria(entityManager.getReference(ContaBancaria.class, contaBancariaId));
            detalhe.setPagamentoLote(entityManager.getReference(PagamentoLote.class, pagamentoLoteId));
            detalhe.setDataCreditoArquivo(Boolean.TRUE);
            detalhe.setMensagem(item.getMotivoOcorrencia());

            // Only OCORRENCIA keeps the item's reason as message; any other classification, null
            // included, gets the IMPORTADO type, and its description replaces the reason set just
            // above.
            if (ClassificacaoTipoMensagem.OCORRENCIA.equals(situacao)) {
                detalhe.setTipoMensagem(mensagemOcorrencia);
                detalhe.setMensagem(item.getMotivoOcorrencia());
            } else {
                detalhe.setTipoMensagem(mensagemImportado);
                detalhe.setMensagem(mensagemImportado.getDescricao());
            }

            entityManager.persist(detalhe);

            // Flush e clear periódico para otimizar memória
            if ((i + 1) % BATCH_SIZE == 0) {
                log.info("Persistidos {}/{} registros, realizando flush e clear para otimizar memória", i + 1, itens.size());
                // flush must come before clear, since clear drops pending inserts that have not
                // been flushed.
                entityManager.flush();
                entityManager.clear();
            }
        }

        // The count is the list size, as each item is persisted or the call throws.
        return itens.size();
    }
}
