/*
 * Serves DebitoParcelaTributo records, mostly by passing queries and saves straight to the
 * repository. Methods that take a legal-situation filter first turn it into a list of situation
 * values with getSituacaoLegal, so a single code can stand for all three situations. One method
 * runs its own SQL through NamedParameterJdbcTemplate to find open payment slips tied to an
 * active-debt document. Another recomputes surcharges in place on a list of entities, using the
 * default payment method and lookup lists built once per call.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoKeyDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.TributoDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.dividaativa.DividaAtivaBoletoDebitoDTO;
import br.com.ralronex.tributos.params.DebitoFilterParams;
import br.com.ralronex.tributos.params.DebitoTributosPorcentagemParams;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import static br.com.ralronex.tributos.domain.SituacaoLegal.DIVIDA_ATIVA;
import static br.com.ralronex.tributos.domain.SituacaoLegal.JUIZO;
import static br.com.ralronex.tributos.domain.SituacaoLegal.NO_EXERCICIO;
import static java.lang.Boolean.FALSE;
import static java.util.Comparator.comparing;
import static java.util.Optional.empty;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;

@Service
public class DebitoParcelaTributoService extends CrudService<DebitoParcelaTributo, Long> {

    // Filter value meaning every legal situation (in the fiscal year, active debt and in court)
    private static final Integer TODAS_SITUACOES_LEGAL = 3;

    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;

    /**
     * Used only by findBoletosNaoVencidosDividaAtiva, which needs a join across tables that the
     * repository does not expose.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    private final FormaPagamentoService formaPagamentoService;

    /**
     * Builds the shared lookup lists and runs the per-debt surcharge calculation in
     * calcularAcrescimosGeracaoCda.
     */
    private final CalculoAcrescimoService calculoAcrescimoService;

    public DebitoParcelaTributoService(DebitoParcelaTributoRepository debitoParcelaTributoRepository,
                                       NamedParameterJdbcTemplate namedParameterJdbcTemplate,
                                       FormaPagamentoService formaPagamentoService,
                                       CalculoAcrescimoService calculoAcrescimoService) {
        this.debitoParcelaTributoRepository = debitoParcelaTributoRepository;
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
        this.formaPagamentoService = formaPagamentoService;
        this.calculoAcrescimoService = calculoAcrescimoService;
    }

    public List<DebitoParcelaTributo> findByDebitoParcelaDebitoIdAndTributo(Long id, String tributo) {
        return debitoParcelaTributoRepository.findByDebitoParcelaDebitoIdAndTributo(id, tributo);
    }

    public List<DebitoParcelaTributo> findByDebitoParcela(Long idDebitoParcela) {
        return debitoParcelaTributoRepository.findByIdDebitoParcela(idDebitoParcela);
    }

    public Page<CancelamentoDebitoTributoDTO> findByDebitoAndAberto(DebitoFilterParams debito, Pageable pageable) {
        return debitoParcelaTributoRepository.findByDebitoAndAberto(debito, getSituacaoLegal(debito.getSituacaoLegal().intValue()), pageable);
    }

    public BigDecimal getTotalValorByDebitoAndAberto(DebitoFilterParams debito) {
        return debitoParcelaTributoRepository.sumValorByDebitoAndAberto(debito, getSituacaoLegal(debito.getSituacaoLegal().intValue()));
    }

    public List<TributoDTO> getDebitoTributoDescricao(DebitoFilterParams params) {
        return debitoParcelaTributoRepository.findDebitoDescricao(params, getSituacaoLegal(params.getSituacaoLegal().intValue()));
    }

    /**
     * Takes the situation straight from params without intValue(), so a null reaches
     * getSituacaoLegal and becomes a one-element list holding null.
     */
    public List<CancelamentoDebitoTributoDTO> getDebitoParcelaTributoCancelamento(DebitoTributosPorcentagemParams params) {
        List<Integer> situacoesLegais = getSituacaoLegal(params.getSituacaoLegal());
        List<CancelamentoDebitoTributoDTO> debitoParcelaTributoCancelamento = new ArrayList<>();
        // Runs one repository query per tributo and concatenates the results. An empty tributo
        // list returns an empty list, and a row that two tributo queries both match appears twice.
        params.getTributos().forEach(tributo -> debitoParcelaTributoCancelamento.addAll(debitoParcelaTributoRepository.findDebitoParcelaTributoCancelamento(params.getDebitoFilters(), tributo, situacoesLegais)));
        // Sorting rebuilds a single order across the separate per-tributo result sets: entity,
        // then year, registration type, general registration, debt, sub-debt, installment and
        // finally tributo. A null in any of these fields can make the sort throw
        // NullPointerException.
        Comparator<CancelamentoDebitoTributoDTO> comparator = comparing(CancelamentoDebitoTributoDTO::getEntidade)
                .thenComparing(CancelamentoDebitoTributoDTO::getExercicio)
                .thenComparing(CancelamentoDebitoTributoDTO::getTipoCadastro)
                .thenComparing(CancelamentoDebitoTributoDTO::getCadastroGeral)
                .thenComparing(CancelamentoDebitoTributoDTO::getDivida)
                .thenComparing(CancelamentoDebitoTributoDTO::getSubDivida)
                .thenComparing(CancelamentoDebitoTributoDTO::getParcela)
                .thenComparing(CancelamentoDebitoTributoDTO::getTributo);

        return debitoParcelaTributoCancelamento.stream()
                .sorted(comparator)
                .collect(toList());

    }

    /**
     * Expands the filter code into situation values. Code 3 gives the three values of
     * NO_EXERCICIO, DIVIDA_ATIVA and JUIZO. Any other code, for example 2, gives the list [2]. A
     * null fails the equals check and gives a one-element list holding null. The returned list has
     * a fixed size.
     */
    private List<Integer> getSituacaoLegal(Integer situacaoLegal) {
        if(TODAS_SITUACOES_LEGAL.equals(situacaoLegal)) {
            return Arrays.asList(NO_EXERCICIO.getValue(), DIVIDA_ATIVA.getValue(), JUIZO.getValue());
        }

        return Arrays.asList(situacaoLegal);
    }

    public List<DebitoParcelaTributo> saveAll(Collection<DebitoParcelaTributo> entities) {
        return debitoParcelaTributoRepository.saveAll(entities);
    }

    public List<DebitoParcelaTributo> findByIds(List<Long> ids) {
        return debitoParcelaTributoRepository.findAllById(ids);
    }

    /**
     * Finds payment slips that are not cancelled and whose due date falls on or after data. Each
     * slip must be linked to an installment row that matches, by its full debt key, an item of the
     * given document. There is no DISTINCT, so a slip linked to several installments comes back
     * once per installment. The column aliases are the names the row mapper receives.
     */
    public List<DividaAtivaBoletoDebitoDTO> findBoletosNaoVencidosDividaAtiva(Long exercicio, Long entidade, Long tipoDocumento, Long documento, LocalDate data) {
        String sql = " SELECT TB.EXERCICIOBLOQUETO as exercicio," +
                "              TDPR.TIPOCADASTRO as tipoCadastro," +
                "              TDPR.CADASTROGERAL as cadastroGeral," +
                "              TDPR.GUIARECOLHIMENTO as guiaRecolhimento," +
                "              TDPR.SUBDIVIDA as subdivida," +
                "              TDPR.PARCELA as parcela," +
                "              TB.BLOQUETO as bloqueto," +
                "              TB.DATAVENCIMENTO as dataVencimento" +
                "       FROM TRIBDEBITOPARCELARECEITA TDPR" +
                "            INNER JOIN TRIBBLOQUETODEBITO TBD ON TBD.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA " +
                "            INNER JOIN TRIBBLOQUETO TB ON TB.ENTIDADE = TBD.ENTIDADE AND TB.EXERCICIOBLOQUETO = TBD.EXERCICIOBLOQUETO" +
                "                                           AND TB.BLOQUETO = TBD.BLOQUETO" +
                "            INNER JOIN TRIBDOCUMENTOITEMDIVIDAATIVA IDA ON IDA.ENTIDADE = TDPR.ENTIDADE AND IDA.EXERCICIODEBITO = TDPR.EXERCICIO" +
                "                                                           AND IDA.TIPOCADASTRO = TDPR.TIPOCADASTRO AND IDA.CADASTROGERAL = TDPR.CADASTROGERAL" +
                "                                                           AND IDA.GUIARECOLHIMENTO = TDPR.GUIARECOLHIMENTO AND IDA.RECEITA = TDPR.RECEITA" +
                "                                                           AND IDA.SUBDIVIDA = TDPR.SUBDIVIDA AND IDA.PARCELA = TDPR.PARCELA" +
                "            INNER JOIN TRIBDOCUMENTO DOC ON DOC.ENTIDADE = IDA.ENTIDADE AND DOC.EXERCICIO = IDA.EXERCICIO" +
                "                                           AND DOC.TIPODOCUMENTO = IDA.TIPODOCUMENTO AND DOC.DOCUMENTO = IDA.DOCUMENTO " +
                " WHERE TB.DATAVENCIMENTO >= :data" +
                "   AND TB.CANCELADO = 'N'" +
                "   AND DOC.ENTIDADE = :entidade" +
                "   AND DOC.EXERCICIO = :exercicio" +
                "   AND DOC.TIPODOCUMENTO = :tipodocumento" +
                "   AND DOC.DOCUMENTO = :documento ";


        // Each key must match a :name placeholder in the SQL exactly, including the lower-case
        // tipodocumento.
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("data", data);
        params.addValue("entidade", entidade);
        params.addValue("exercicio", exercicio);
        params.addValue("tipodocumento", tipoDocumento);
        params.addValue("documento", documento);

        return namedParameterJdbcTemplate.query(sql, params, new RalronexBeanPropertyRowMapper<>(DividaAtivaBoletoDebitoDTO.class));

    }

    public List<DebitoParcelaTributo> findDebitoParcelaTributoAbertoByParcelamento(Long idParcelamento, Long formaCorrecao) {
        return debitoParcelaTributoRepository.findDebitoParcelaTributoAbertoByParcelamento(idParcelamento, formaCorrecao);
    }

    /**
     * Overwrites the value, fine, interest and correction of each given entity in memory and
     * returns nothing. Nothing is saved here. The default payment method and the lookup lists are
     * fetched once, before the loop, and shared by every debt. Both lookups still run when the
     * list is empty.
     */
    public void calcularAcrescimosGeracaoCda(LocalDate dataReferencia, List<DebitoParcelaTributo> debitos, Long entidade) {
        FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(empty());
        ListasNecessariasCalculaAcrescimoDTO listasNecessarias = calculoAcrescimoService.createNecessariasCalculaAcrescimo();

        debitos.forEach(debito -> {
            // Each debt gets its own AcrescimoDTO built from the entity and the default payment
            // method's id. Entity and reference date are then set from the arguments, and the
            // discount calculation is switched off.
            AcrescimoDTO acrescimo = AcrescimoDTO.of(debito, formaPagamento.getId());
            acrescimo.setEntidade(entidade);
            acrescimo.setDataReferencia(dataReferencia);
            acrescimo.setCalculaValorDesconto(FALSE);
            // ofNullable passes an empty Optional if createNecessariasCalculaAcrescimo returned
            // null, and the shared lists otherwise.
            calculoAcrescimoService.calculaAcrescimos(acrescimo, ofNullable(listasNecessarias));

            // Copies the calculated figures back onto the entity. valor is replaced by the
            // recalculated value, not added to.
            debito.setValor(acrescimo.getValor());
            debito.setValorMulta(acrescimo.getValorMulta());
            debito.setValorJuros(acrescimo.getValorJuros());
            debito.setValorCorrecao(acrescimo.getValorCorrecao());
        });
    }

    /**
     * Looks up one row by the full eight-part key. The arguments are passed positionally, so their
     * order must match the repository method's parameters.
     */
    public Optional<DebitoParcelaTributo> findByKey(DebitoParcelaTributoKeyDTO key) {
        return debitoParcelaTributoRepository.findByKey(
                key.getEntidade(),
                key.getExercicio(),
                key.getTipoCadastro(),
                key.getCadastroGeral(),
                key.getDivida(),
                key.getSubDivida(),
                key.getParcela(),
                key.getTributo()
                );
    }

    /**
     * Leaves out installment and tributo from the key, so it returns every matching row of one
     * debt across its installments and tributos.
     */
    public List<DebitoParcelaTributo> findByDebitoKey(DebitoIdDTO key) {
        return debitoParcelaTributoRepository.findByDebitoKey(
                key.getEntidade(),
                key.getExercicio(),
                key.getTipoCadastro(),
                key.getCadastroGeral(),
                key.getDivida(),
                key.getSubDivida()
        );
    }

}
