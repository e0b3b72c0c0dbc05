/*
 * Carries the search criteria for a debt statement and turns them into two strings: an SQL
 * condition and a human-readable summary. buildFilter appends one predicate per filled-in field
 * and joins them with " and ", leaving named parameters such as :DATAATUAL for the caller to bind.
 * buildDescricaoFiltro walks most of the same fields and joins non-blank labels with " | ". clone
 * gives a copy that can be changed without touching the original's scalar fields.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.SituacaoVencimentoEnum;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

@Data
@NoArgsConstructor
public class FiltroExtratoDebitoDTO {
    /**
     * Codes for debitosProtestados. Any other value, including the int default 0, adds no protest
     * clause and no protest label.
     */
    private static final int COM_PROTESTO = 2;
    private static final int SEM_PROTESTO = 3;

    /**
     * Each entry becomes one tipocadastro/cadastrogeral pair in the filter, and the pairs are
     * OR-ed together.
     */
    private List<CadastroGeralResumidoDTO> cadastros = new ArrayList<>();
    private Boolean todosCadastros = Boolean.FALSE;
    private TipoExtratoDebitoEnum filtroCard;
    private LocalDate dataLancamentoInicial;
    private LocalDate dataLancamentoFinal;
    private LocalDate dataVencimentoInicial;
    private LocalDate dataVencimentoFinal;
    /**
     * The value 3 means every legal situation. It adds no SQL clause and is described as "Todas".
     */
    private Long situacaoLegal;
    private List<SituacaoParcela> situacaoParcela = new ArrayList<>();
    private String ano;
    private String divida;
    private String subDivida;
    private String parcela;
    private String numeroCda;
    private String exercicioCda;
    private SituacaoVencimentoEnum situacaoVencimento;
    private Boolean visualizaDebitosNaoConstituidos = Boolean.FALSE;
    private Long idDebito;
    private Long idParcelamento;
    private Boolean detalhado = Boolean.FALSE;
    private String negativacao;
    private int debitosProtestados;
    private String parcelamento;
    private String anoParcelamento;
    /**
     * Only bean validation enforces this. The filter and summary code checks it for null itself.
     */
    @NotNull
    private LocalDate dataReferencia;
    private LocalDate dataPagamento;

    private List<TipoSituacaoParcela> tipoSituacaoParcelas = new ArrayList<>();

    /**
     * Only some fields are written straight into the SQL: cadastro ids, situacaoLegal, and the
     * enum ids, all as numbers. Dates and ids become named parameters. Text fields pass through
     * MultiValueFilter against a column name.
     */
    public String buildFilter() {
        List<String> filtros = new ArrayList<>();

        // Example: two cadastros of type 1/id 10 and type 2/id 20 give "((td.tipocadastro = 1 and
        // td.cadastrogeral = 10) or (td.tipocadastro = 2 and td.cadastrogeral = 20))".
        String filtroCadastros = cadastros.stream()
                .map(cadastro ->
                        String.format("(td.tipocadastro = %d and td.cadastrogeral = %d)", cadastro.getTipoCadastro().getValue(), cadastro.getCadastroGeral()))
                .collect(Collectors.joining(" or "));
        filtros.add(String.format("(%s)", filtroCadastros));

        if (Objects.nonNull(filtroCard) && !TipoExtratoDebitoEnum.TODOS.equals(filtroCard)) {
            filtros.add(filtroCard.getFiltro());
        }

        if (Objects.nonNull(dataLancamentoInicial)) {
            filtros.add("tdp.datalancamento >= :DATALANCAMENTOINICIAL");
        }

        if (Objects.nonNull(dataLancamentoFinal)) {
            filtros.add("tdp.datalancamento <= :DATALANCAMENTOFINAL");
        }

        if (Objects.nonNull(dataVencimentoInicial)) {
            filtros.add("tdp.datavencimento >= :DATAVENCIMENTOINICIAL");
        }

        if (Objects.nonNull(dataVencimentoFinal)) {
            filtros.add("tdp.datavencimento <= :DATAVENCIMENTOFINAL");
        }

        if (Objects.nonNull(situacaoLegal) && situacaoLegal.intValue() != 3) {
            filtros.add(String.format("tdp.situacaolegal = %s", situacaoLegal));
        }

        if (Objects.nonNull(situacaoParcela) && !situacaoParcela.isEmpty()) {
            String filtroSituacaoParcelas = situacaoParcela.stream()
                    .map(situacao -> String.format("(tsp.situacaoparcela = %d )", situacao.getId()))
                    .collect(Collectors.joining(" or "));
            filtros.add(String.format("(%s)", filtroSituacaoParcelas));
        }

        if (StringUtils.isNotBlank(ano)) {
            filtros.add(MultiValueFilter.generateFilters(ano, "td.exercicio"));
        }

        if (StringUtils.isNotBlank(divida)) {
            filtros.add(MultiValueFilter.generateFilters(divida, "td.guiarecolhimento"));
        }

        // VENCIDOS and A_VENCER split on the same :DATAATUAL parameter, using < and >=
        // respectively. Any other value, or null, adds neither.
        if (SituacaoVencimentoEnum.VENCIDOS.equals(situacaoVencimento)) {
            filtros.add("tdp.datavencimento < :DATAATUAL");
        }

        if (SituacaoVencimentoEnum.A_VENCER.equals(situacaoVencimento)) {
            filtros.add("tdp.datavencimento >= :DATAATUAL");
        }

        if (StringUtils.isNotBlank(subDivida)) {
            filtros.add(MultiValueFilter.generateFilters(subDivida, "td.subdivida"));
        }

        if (StringUtils.isNotBlank(parcela)) {
            filtros.add(MultiValueFilter.generateFilters(parcela, "tdp.parcela"));
        }

        if (StringUtils.isNotBlank(numeroCda)) {
            filtros.add(MultiValueFilter.generateFilters(numeroCda, "cda.numerocertidao"));
        }

        // A negativacao value also limits rows to negativation records in REGISTRADA or GERADA
        // state, so two predicates are added here.
        if (StringUtils.isNotBlank(negativacao)) {
            filtros.add(MultiValueFilter.generateFilters(negativacao, "tdp.negativacao"));
            filtros.add("tribnegativacao.situacao in ('REGISTRADA','GERADA')");
        }

        if (StringUtils.isNotBlank(exercicioCda)) {
            filtros.add(MultiValueFilter.generateFilters(exercicioCda, "cda.exerciciocertidao"));
        }

        // Exactly one of these branches always runs, so every filter restricts on td.constituido.
        // Non-constituted debts are let in only when their due date is on or after :DATAATUAL.
        if (Boolean.TRUE.equals(visualizaDebitosNaoConstituidos)) {
            filtros.add("( td.constituido = 'S' or ( td.constituido = 'N' and tdp.datavencimento >= :DATAATUAL ))");
        } else {
            filtros.add("td.constituido = 'S'");
        }

        if (Objects.nonNull(idDebito)) {
            filtros.add("td.iddebito = :IDDEBITO");
        }

        if (Objects.nonNull(idParcelamento)) {
            filtros.add("td.idparcelamento = :IDPARCELAMENTO");
        }

        if (StringUtils.isNotBlank(parcelamento)) {
            filtros.add(MultiValueFilter.generateFilters(parcelamento, "tpa.numerocontrato"));
        }

        if (StringUtils.isNotBlank(anoParcelamento)) {
            filtros.add(MultiValueFilter.generateFilters(anoParcelamento, "tpa.anocontrato"));
        }

        // The clauses for dataReferencia and dataPagamento both compare against :DATAATUAL. The
        // caller binds one value for that name, and it serves every clause that uses it.
        if (Objects.nonNull(dataReferencia)) {
            filtros.add("td.datalancamento <= :DATAATUAL");
        }
        if (Objects.nonNull(dataPagamento)) {
            filtros.add("tp.datapagamento >= :DATAATUAL");
        }

        if (debitosProtestados == COM_PROTESTO) {
            filtros.add("tdp.IDPROTESTO > 0");
        }

        if (debitosProtestados == SEM_PROTESTO) {
            filtros.add("tdp.IDPROTESTO IS NULL");
        }
        // Works like the situacaoParcela block, but matches tsp.tiposituacaoparcela against each
        // enum value.
        if (Objects.nonNull(tipoSituacaoParcelas) && !tipoSituacaoParcelas.isEmpty()) {
            String filtroTipoSituacaoParcelas = tipoSituacaoParcelas.stream()
                    .map(tipoSituacaoParcela -> String.format("(tsp.tiposituacaoparcela = %d )", tipoSituacaoParcela.getValue()))
                    .collect(Collectors.joining(" or "));
            filtros.add(String.format("(%s)", filtroTipoSituacaoParcelas));
        }
        return String.join(" and ", filtros);
    }

    /**
     * Written by hand so that a null detalhado reads as false instead of being unboxed.
     */
    public boolean isDetalhado() {
        return Boolean.TRUE.equals(detalhado);
    }

    /**
     * This is not Object.clone. BeanUtils.copyProperties copies each readable/writable property
     * onto a fresh instance. The lists are copied by reference, so the clone and the original
     * share them.
     */
    @Override
    public FiltroExtratoDebitoDTO clone() {
        try {
            FiltroExtratoDebitoDTO clone = new FiltroExtratoDebitoDTO();
            BeanUtils.copyProperties(this, clone);
            return clone;
        } catch (Exception ex) {
            throw new EloValidationException("Não foi possível clonar o FiltroExtratoDebitoDTO");
        }
    }

    public String buildDescricaoFiltro() {
        List<String> filtro = new ArrayList<>();
        filtro.add(appendData(dataLancamentoInicial, dataLancamentoFinal, "Data de lançamento"));
        filtro.add(appendData(dataVencimentoInicial, dataVencimentoFinal, "Data de vencimento"));
        if (Objects.nonNull(situacaoLegal)) {
            if (situacaoLegal.intValue() == 3) {
                filtro.add("Situação legal: Todas");
            } else {
                // Any non-null value other than 3 is looked up through SituacaoLegal.fromValue,
                // and that enum's description is shown.
                filtro.add(String.format("Situação legal: %s", SituacaoLegal.fromValue(situacaoLegal.intValue()).getDescricao()));
            }
        }
        if (Objects.nonNull(situacaoParcela) && !situacaoParcela.isEmpty()) {
            filtro.add(String.format("Situação da parcela: %s", situacaoParcela.stream().map(SituacaoParcela::getDescricao).collect(Collectors.joining(", "))));
        }
        if (Objects.nonNull(filtroCard)) {
            filtro.add(String.format("Situação do débito: %s", filtroCard.getDescricao()));
        }
        if (StringUtils.isNotBlank(ano)) {
            filtro.add(String.format("Ano: %s", ano));
        }
        if (StringUtils.isNotBlank(divida)) {
            filtro.add(String.format("Dívida: %s", divida));
        }
        if (StringUtils.isNotBlank(subDivida)) {
            filtro.add(String.format("Subdívida: %s", subDivida));
        }
        if (StringUtils.isNotBlank(parcela)) {
            filtro.add(String.format("Parcela: %s", parcela));
        }
        if (StringUtils.isNotBlank(numeroCda)) {
            filtro.add(String.format("Número da CDA: %s", numeroCda));
        }
        if (StringUtils.isNotBlank(exercicioCda)) {
            filtro.add(String.format("Ano da CDA: %s", exercicioCda));
        }
        if (StringUtils.isNotBlank(negativacao)) {
            filtro.add(String.format("Negativação: %s", negativacao));
        }
        if (StringUtils.isNotBlank(parcelamento)) {
            filtro.add(String.format("Parcelamento: %s", parcelamento));
        }
        if (StringUtils.isNotBlank(anoParcelamento)) {
            filtro.add(String.format("Ano Parcelamento: %s", anoParcelamento));
        }
        if (Objects.nonNull(situacaoVencimento)) {
            filtro.add(String.format("Situação do vencimento: %s", situacaoVencimento.getDescricao()));
        }
        if (Objects.nonNull(dataReferencia)) {
            filtro.add(String.format("Data de referência: %s", DateUtils.localDateToStringFormatoBrasileiro(dataReferencia)));
        }
        // Mirrors buildFilter: the label appears only for the two codes that add a SQL clause.
        if (debitosProtestados == COM_PROTESTO || debitosProtestados == SEM_PROTESTO) {
            filtro.add(String.format("Protesto: %s", getProtestoFiltroLabel(debitosProtestados)));
        }
        return filtro.stream()
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(" | "));
    }

    /**
     * Only called with COM_PROTESTO or SEM_PROTESTO, so reaching the final return means
     * SEM_PROTESTO.
     */
    private String getProtestoFiltroLabel(int filtroProtesto) {
        if (filtroProtesto == COM_PROTESTO) {
            return "Apenas com Protesto";
        }
        return "Apenas sem Protesto";
    }

    /**
     * An open end prints as empty text. A range with only a start gives "label: <start> - ", and
     * one with only an end gives "label:  - <end>".
     */
    private String appendData(LocalDate dataInicial, LocalDate dataFinal, String label) {
        if (!Objects.nonNull(dataInicial) && !Objects.nonNull(dataFinal))
            return "";
        return String.format("%s: %s - %s",
                label,
                Objects.nonNull(dataInicial) ? DateUtils.localDateToStringFormatoBrasileiro(dataInicial) : "",
                Objects.nonNull(dataFinal) ? DateUtils.localDateToStringFormatoBrasileiro(dataFinal) : "");
    }
}
