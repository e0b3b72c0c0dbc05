/*
 * Declares debit queries of several kinds. One group consults a debit with its parcelas, tributos,
 * cancellations and credits. Another selects rows for CDA, negativação and dívida ativa avulsa
 * generation. Others look up parcelamento origins and reversals, run checks for overdue or pending
 * debits, and build receitas and extract listings. This interface extends nothing, so its @Param
 * annotations only name the arguments.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.ComunicadoConsultaReceitas;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCancelamentoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCreditoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaTributoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelasConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoTributoConsultaDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitoSimulacaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoDebitoOrigemDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoOrigemDTO;
import br.com.ralronex.tributos.params.ExtratoParams;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoAiseDTO;

import java.util.List;

import org.springframework.data.repository.query.Param;

public interface DebitoCustomRepository {
    /**
     * The debits arrive as a single String rather than a list, and the result is a boxed Boolean.
     */
    Boolean possuiDebitosVencidos(String strDebitos);

    /**
     * Takes debit ids as a list bound under the name ids and returns a list of Long ids.
     */
    List<Long> findPagos(@Param("ids") List<Long> debitos);

    List<DebitoDTO> findDebitoComParcelaEmAberto(@Param("idParcelamento") Long idParcelamento);

    List<TipoSituacaoParcela> findSituacoesJudiciaisImpeditivasByParcelamento(@Param("idParcelamento") Long idParcelamento);

    DebitoConsultaDTO findDebitoConsulta(@Param("id") Long id);

    List<DebitoParcelasConsultaDTO> findDebitosParcelasConsulta(@Param("id") Long id);

    List<DebitoTributoConsultaDTO> findDebitosTributosConsulta(@Param("id") Long id);

    /**
     * Returns a single DTO for one parcela, found by debit id and parcela number, rather than a
     * list.
     */
    DebitoDetalheParcelasDTO findDebitosParcelasByIdAndParcela(@Param("id") Long id, @Param("parcela") Long parcela);

    /**
     * This method and the two below take the Debito entity itself plus a parcela number, unlike
     * the id-based consultations above.
     */
    List<DebitoConsultaCancelamentoPorParcelaDTO> findCancelamentosPorParcela(@Param("debito") Debito debito,
                                                                              @Param("parcela") Long parcela);

    List<DebitoConsultaCreditoPorParcelaDTO> findCreditosPorParcelas(@Param("debito") Debito debito,
                                                                     @Param("parcela") Long parcela);

    List<DebitoConsultaTributoPorParcelaDTO> findTributosPorParcelas(@Param("debito") Debito debito,
                                                                     @Param("parcela") Long parcela);


    /**
     * Takes the debit type as a String and a Long days argument, the same argument pair that
     * findDebitosGeracaoNegativacao takes.
     */
    List<DebitoGeracaoCdaDTO> findDebitosGeracaoCDA(String tipoCdaDebito, Long iDebitoParamDiasVenciveis);

    List<DebitoIdDTO> findDebitosIdRelacionadosPagamento(Long entidade, Long exercicio, Long cadastroGeral);

    /**
     * This check and findAllDebitoConstituidoById share the FiltroConsultaDebitoDTO filter; the
     * list method also takes an id.
     */
    boolean existeDebitoConstituido(FiltroConsultaDebitoDTO filtro);

    List<DebitoConstituidoItemDTO> findAllDebitoConstituidoById(FiltroConsultaDebitoDTO filtro, Long id);

    List<DebitoDividaAtivaAvulsaDTO> findDebitosDividaAtivaAvulsa(FiltroConsultaDebitoDividaAtivaAvulsaDTO filtro);

    /**
     * Takes one DebitoDividaAtivaAvulsaDTO, the element type that findDebitosDividaAtivaAvulsa
     * returns, plus an entity id.
     */
    List<DebitoGeracaoDividaAtivaAvulsaDTO> findDebitogeracaoCDAAvulsa(DebitoDividaAtivaAvulsaDTO debito, Long idEntidade);

    /**
     * Both receitas queries return ComunicadoConsultaReceitas for a finalidade, entity and
     * exercicio; this one also narrows by idNatureza.
     */
    List<ComunicadoConsultaReceitas> findIdDebitoParcelaAndValoresTributoByIdDebito(Long idFinalidade, Long idEntidade,
                                                                                    Long nrExercicio, Long idNatureza);
    List<ComunicadoConsultaReceitas> findReceitasIdConsultaDebito(Long idFinalidade, Long idEntidade,
                                                                  Long nrExercicio);

    /**
     * Two overloads that differ in arity: one selects by parcelamento id, the other by entity and
     * exercicio. Both are restricted to the given origin debit ids.
     */
    List<ParcelamentoDebitoOrigemDTO> findParcelamentoDebitoOrigem(Long idParcelamento, List<Long> idDebitoOrigem);

    List<ParcelamentoDebitoOrigemDTO> findParcelamentoDebitoOrigem(Long entidade, Long exercicio, List<Long> idDebitoOrigem);

    /**
     * Takes the same arguments as the parcelamento-id overload but returns reversal DTOs.
     */
    List<EstornoParcelamentoDebitoOrigemDTO> findEstornoParcelamentoDebitoOrigem(Long idParcelamento, List<Long> idDebitoOrigem);

    List<DebitoSimulacaoLoteNegativacaoDTO> findDebitosGeracaoNegativacao(String tipoCdaDebito, Long iDebitoParamDiasVenciveis);

    /**
     * Returns a primitive boolean for the given guia, entity, exercicio and debit list.
     */
    boolean existeDebitoPendenteParaGuias(Long guiaIn, Long entidade, Long exercicio, List<Long> listDebitos);

    /**
     * Builds the extract rows from an ExtratoParams object together with the entity and exercicio.
     */
    List<DebitoExtratoAiseDTO> findDebitosExtratoAise(ExtratoParams extratoParams,
                                                      Long entidade,
                                                      Long exercicio);
}
