/*
 * Builds the printable debt statement for one register. imprimeExtratoDebitos fetches the
 * statement rows through oxyAiseDebitoService and recalculates each row's principal, interest,
 * fine and correction with the acréscimo calculator, using the default payment form and today's
 * date. It then merges consecutive rows of the same debt and installment into one JSON dataset and
 * passes that dataset, with header parameters, to the report printer. The recalculation overwrites
 * the fetched rows in place before agruparParcelas reads them, so the two private steps must run
 * in that order.
 */
package br.com.ralronex.tributos.service.relatorio;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.params.ExtratoParams;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.ws.oxy.OxyAiseDebitoService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.report.DatasetPackageUtils;
import br.com.ralronex.tributos.ws.domain.ImprimeDebitosEnvio;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoAiseDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class ImprimeDebitoOxyService {

    /**
     * Report id used when the RELATORIO_EXTRATO_DEBITO general parameter yields no value.
     */
    private static final Integer RELATORIO_PADRAO_DEBITOS = 46;

    ImpressaoRelatorioService impressaoRelatorioService;
    ParametroGeralService parametroGeralService;
    ImpressaoRelatorioParametroService impressaoRelatorioParametroService;
    OxyAiseDebitoService oxyAiseDebitoService;
    FormaPagamentoService formaPagamentoService;
    CalculoAcrescimoService calculoAcrescimoService;

    /**
     * Converts the numeric register type with TipoCadastro.fromValue, fetches the rows and returns
     * the same list, with each row's value fields replaced by the recalculated ones.
     */
    private List<DebitoExtratoAiseDTO> getExtratoDebitosAtualizado(final Long tipoCadastro, final Long cadastroGeral) {
        final ExtratoParams params = new ExtratoParams();
        params.setTipoCadastro(TipoCadastro.fromValue(tipoCadastro));
        params.setCadastroGeral(cadastroGeral);

        final List<DebitoExtratoAiseDTO> extrato = oxyAiseDebitoService.getExtratoDebitosAise(params);

        // Optional.empty() asks for the default payment form, whose id goes into every
        // AcrescimoDTO built below.
        final FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());

        // Atualiza os débitos somente com o cálculo dos acréscimos...
        final List<AcrescimoDTO> acrescimos = extrato.stream().map(exa -> AcrescimoDTO.of(exa, formaPagamento.getId(), LocalDate.now())).toList();
        final List<AcrescimoDTO> acrescimosAtualizados = calculoAcrescimoService.calculaAcrescimos(acrescimos);

        // Rows are paired with results by index, so this relies on calculaAcrescimos returning
        // results in input order and at least as many as it was given; a shorter result list
        // raises IndexOutOfBoundsException.
        for (int i = 0; i < extrato.size(); i++) {
            final AcrescimoDTO acrescimo = acrescimosAtualizados.get(i);
            final DebitoExtratoAiseDTO registro = extrato.get(i);
            // Only these four values are replaced; discount, paid amount and balance keep the
            // fetched values.
            registro.setValorPrincipal(acrescimo.getValor());
            registro.setValorJuros(acrescimo.getValorJuros());
            registro.setValorMulta(acrescimo.getValorMulta());
            registro.setValorCorrecao(acrescimo.getValorCorrecao());
        }

        return extrato;
    }

    /**
     * Merges only adjacent rows with equal idDebito and parcela, so the input must already be
     * ordered with each debt/installment's rows together; a repeated pair separated by another
     * pair produces two entries. Reversed rows ("S" in estorno) are skipped before the markers are
     * updated, so rows (10,1), reversed, (10,1) still merge into one entry.
     */
    public String agruparParcelas(final List<DebitoExtratoAiseDTO> registros) {
        final List<DebitoExtratoAiseDTO> grouped = new ArrayList<>();

        // Markers of the last kept row; starting at -1 makes the first kept row open a new group
        // unless it carries -1 for both.
        Long vIdDebito = -1L;
        Integer vParcela = -1;

        for (final DebitoExtratoAiseDTO current : registros) {
            if ("S".equals(current.getEstorno())) {
                continue;
            }

            // Merging adds the six amounts into the group's entry, treating nulls as zero; for
            // example, principals of 100 and 50 give 150.
            if (current.getIdDebito().equals(vIdDebito) && current.getParcela().equals(vParcela)) {
                final DebitoExtratoAiseDTO target = grouped.get(grouped.size() - 1);
                target.setValorPrincipal(safeAdd(target.getValorPrincipal(), current.getValorPrincipal()));
                target.setValorJuros(safeAdd(target.getValorJuros(), current.getValorJuros()));
                target.setValorMulta(safeAdd(target.getValorMulta(), current.getValorMulta()));
                target.setValorCorrecao(safeAdd(target.getValorCorrecao(), current.getValorCorrecao()));
                target.setValorDesconto(safeAdd(target.getValorDesconto(), current.getValorDesconto()));
                target.setValorPago(safeAdd(target.getValorPago(), current.getValorPago()));
            } else {
                // Starting each group with a copy keeps the merged sums off the fetched rows,
                // which are left with their own values.
                final DebitoExtratoAiseDTO target = copyDebito(current);
                // For installment situation 2 the updated value restarts at zero, and the step
                // below adds each row's paid amount, so payments of 30 and 20 give 50.
                if (Integer.valueOf(2).equals(target.getTipoSituacaoParcela())) {
                    target.setValorAtualizado(BigDecimal.ZERO);
                }
                // For situation "A" the balance restarts at zero so that the step below sums every
                // row's balance, the first included: 40 and 60 give 100.
                if ("A".equals(target.getTipoSituacao())) {
                    target.setSaldoAPagar(BigDecimal.ZERO);
                }
                grouped.add(target);
            }

            // Rebuilt on every row from the current row's base description and flags, so the last
            // row of a group decides the text and suffixes are never added twice.
            final DebitoExtratoAiseDTO target = grouped.get(grouped.size() - 1);
            target.setDescricaoSituacaoDebito(
                    buildSituacaoDescricao(
                            target.getSituacaoLegal(),
                            current.getDescricaoSituacaoDebito(),
                            current.getParcelado(),
                            current.getReparcelado(),
                            current.getIdProtesto() != null && current.getIdProtesto() > 0L
                    )
            );

            if ("A".equals(target.getTipoSituacao())) {
                // Recomputed from the running sums after each row: principal 150, interest 10,
                // fine 5, correction 3 and discount 8 give 160.
                target.setValorAtualizado(
                        safeAdd(
                                safeAdd(
                                        safeAdd(target.getValorPrincipal(), target.getValorJuros()),
                                        target.getValorMulta()
                                ),
                                target.getValorCorrecao()
                        ).subtract(safeValue(target.getValorDesconto()))
                );
                target.setSaldoAPagar(safeAdd(target.getSaldoAPagar(), current.getSaldoAPagar()));
            }

            if (Integer.valueOf(2).equals(target.getTipoSituacaoParcela())) {
                target.setValorAtualizado(safeAdd(target.getValorAtualizado(), current.getValorPago()));
            }

            // Updated only for kept rows, because reversed rows leave the loop earlier.
            vIdDebito = current.getIdDebito();
            vParcela = current.getParcela();
        }

        // The grouped entries become the JSON dataset passed to the report as its data.
        return DatasetPackageUtils.serializeToJson(grouped, DebitoExtratoAiseDTO.class);
    }

    /**
     * Field-by-field copy that assigns each value from the source without cloning it.
     */
    private DebitoExtratoAiseDTO copyDebito(final DebitoExtratoAiseDTO src) {
        final DebitoExtratoAiseDTO copy = new DebitoExtratoAiseDTO();
        copy.setEntidade(src.getEntidade());
        copy.setExercicio(src.getExercicio());
        copy.setTipoCadastro(src.getTipoCadastro());
        copy.setCadastroGeral(src.getCadastroGeral());
        copy.setCadastroGeralAnterior(src.getCadastroGeralAnterior());
        copy.setGuiaRecolhimento(src.getGuiaRecolhimento());
        copy.setSubDivida(src.getSubDivida());
        copy.setParcelado(src.getParcelado());
        copy.setReparcelado(src.getReparcelado());
        copy.setPercentualISS(src.getPercentualISS());
        copy.setIdDebito(src.getIdDebito());
        copy.setParcela(src.getParcela());
        copy.setReceita(src.getReceita());
        copy.setPessoa(src.getPessoa());
        copy.setNome(src.getNome());
        copy.setTipoPessoa(src.getTipoPessoa());
        copy.setCnpjCpf(src.getCnpjCpf());
        copy.setTipoLogradouro(src.getTipoLogradouro());
        copy.setLogradouro(src.getLogradouro());
        copy.setNumero(src.getNumero());
        copy.setComplemento(src.getComplemento());
        copy.setBairro(src.getBairro());
        copy.setQuadricula(src.getQuadricula());
        copy.setDistrito(src.getDistrito());
        copy.setSetor(src.getSetor());
        copy.setQuadra(src.getQuadra());
        copy.setLoteInscricao(src.getLoteInscricao());
        copy.setUnidade(src.getUnidade());
        copy.setQuadriculaFiscalizacao(src.getQuadriculaFiscalizacao());
        copy.setDistritoFiscalizacao(src.getDistritoFiscalizacao());
        copy.setSetorFiscalizacao(src.getSetorFiscalizacao());
        copy.setQuadraFiscalizacao(src.getQuadraFiscalizacao());
        copy.setLoteFiscalizacao(src.getLoteFiscalizacao());
        copy.setSituacaoDebito(src.getSituacaoDebito());
        copy.setDescricaoSituacaoDebito(src.getDescricaoSituacaoDebito());
        copy.setTipoSituacaoParcela(src.getTipoSituacaoParcela());
        copy.setSituacaoLegal(src.getSituacaoLegal());
        copy.setMinDataVencimentoParcela(src.getMinDataVencimentoParcela());
        copy.setDataCorrecao(src.getDataCorrecao());
        copy.setDataCorrecaoIGPM(src.getDataCorrecaoIGPM());
        copy.setFormaCorrecao(src.getFormaCorrecao());
        copy.setDescontoParcelamento(src.getDescontoParcelamento());
        copy.setDescontoMultaParcelamento(src.getDescontoMultaParcelamento());
        copy.setDescontoJurosParcelamento(src.getDescontoJurosParcelamento());
        copy.setDescontoJurosFinanParcelamento(src.getDescontoJurosFinanParcelamento());
        copy.setDataVencimento(src.getDataVencimento());
        copy.setDataLancamento(src.getDataLancamento());
        copy.setDataMovimento(src.getDataMovimento());
        copy.setLote(src.getLote());
        copy.setValorAtualizado(src.getValorAtualizado());
        copy.setValorJuros(src.getValorJuros());
        copy.setValorMulta(src.getValorMulta());
        copy.setValorCorrecao(src.getValorCorrecao());
        copy.setValorDesconto(src.getValorDesconto());
        copy.setDescricaoGuia(src.getDescricaoGuia());
        copy.setTipoSituacao(src.getTipoSituacao());
        copy.setSigla(src.getSigla());
        copy.setLotePref(src.getLotePref());
        copy.setSequenciaPref(src.getSequenciaPref());
        copy.setValorPago(src.getValorPago());
        copy.setSaldoAPagar(src.getSaldoAPagar());
        copy.setValorPrincipal(src.getValorPrincipal());
        copy.setValorInformado(src.getValorInformado());
        copy.setInscricaoCadastralCampo01(src.getInscricaoCadastralCampo01());
        copy.setInscricaoCadastralCampo02(src.getInscricaoCadastralCampo02());
        copy.setInscricaoCadastralCampo03(src.getInscricaoCadastralCampo03());
        copy.setInscricaoCadastralCampo04(src.getInscricaoCadastralCampo04());
        copy.setInscricaoCadastralCampo05(src.getInscricaoCadastralCampo05());
        copy.setInscricaoCadastralCampo06(src.getInscricaoCadastralCampo06());
        copy.setNumeroContrato(src.getNumeroContrato());
        copy.setAnoContrato(src.getAnoContrato());
        copy.setIdProtesto(src.getIdProtesto());
        copy.setDataPagamento(src.getDataPagamento());
        copy.setEstorno(src.getEstorno());
        return copy;
    }

    /**
     * Joins the base description, a parcelamento suffix and a legal-situation suffix. A
     * reparcelado "S" overrides parcelado "S". Legal situations 0, 1 and 2 have text; null or any
     * other value adds none. With base "Aberto", parcelado "S", legal 1 and protest, the result is
     * "Aberto Parcelado  em Dívida Ativa e Protesto ", and a null base becomes "".
     */
    private String buildSituacaoDescricao(
            final Integer situacaoLegal,
            final String descricaoBase,
            final String parcelado,
            final String reparcelado,
            final boolean protestado
    ) {
        String sufixoParcelamento = "";
        if ("S".equals(parcelado)) {
            sufixoParcelamento = " Parcelado ";
        }
        if ("S".equals(reparcelado)) {
            sufixoParcelamento = " Reparcelado ";
        }

        String sufixoLegal;
        if (situacaoLegal == null) {
            sufixoLegal = "";
        } else {
            switch (situacaoLegal) {
                case 0 -> sufixoLegal = " no Exercício ";
                case 1 -> sufixoLegal = " em Dívida Ativa ";
                case 2 -> sufixoLegal = " em Juízo ";
                default -> sufixoLegal = "";
            }
        }

        // With a legal suffix, its trailing space is stripped before the protest text is appended;
        // without one, the protest text stands alone.
        if (protestado && !sufixoLegal.isEmpty()) {
            sufixoLegal = sufixoLegal.stripTrailing() + " e Protesto ";
        } else if (protestado) {
            sufixoLegal = " e Protesto ";
        }

        return Objects.toString(descricaoBase, "") + sufixoParcelamento + sufixoLegal;
    }

    /**
     * Nulls count as zero on both sides, so the result is never null.
     */
    private BigDecimal safeAdd(final BigDecimal a, final BigDecimal b) {
        return safeValue(a).add(safeValue(b));
    }

    private BigDecimal safeValue(final BigDecimal v) {
        return v != null ? v : BigDecimal.ZERO;
    }

    /**
     * Starts from the system report type and report 46, lets general parameters replace either,
     * and returns the bytes produced by the report printer.
     */
    public byte[] imprimeExtratoDebitos(final ImprimeDebitosEnvio params) {
        final ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setModulo(ModuloEnum.MODULO_TRIBUTARIO.getValue());
        dto.setTipoRelatorio(TipoRelatorio.SISTEMA);
        dto.setRelatorio(RELATORIO_PADRAO_DEBITOS);
        dto.setFiltro("");

        // Rows are fetched and recalculated before the open-debt check, so the external services
        // are called even when the check then fails.
        final List<DebitoExtratoAiseDTO> extratoDebitos = getExtratoDebitosAtualizado((long) params.getTipoCadastro().intValue(), params.getCadastroGeral());
        // Reversed rows are dropped by the grouping, so they do not count as open debts here.
        if (extratoDebitos.stream().allMatch(d -> "S".equals(d.getEstorno()))) {
            throw new EloValidationException("Não existem débitos em aberto para este cadastro.");
        }

        // TipoRelatorio.fromTipo is applied only when the parameter string is non-null; otherwise
        // the SISTEMA type stays.
        Optional.ofNullable(parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_RELATORIO_EXTRATO_DEBITO, ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                .map(TipoRelatorio::fromTipo)
                .ifPresent(dto::setTipoRelatorio);

        Optional.ofNullable(parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.RELATORIO_EXTRATO_DEBITO, ModuloEnum.MODULO_TRIBUTARIO.getValue()))
                .ifPresent(dto::setRelatorio);

        final String data = agruparParcelas(extratoDebitos);
        // The grouped JSON is attached as the dataset of the subreport named "RELATÓRIO
        // PRINCIPAL".
        dto.addSubReportWithData("RELATÓRIO PRINCIPAL", data);

        // Header parameters come from the map handed to this callback; the reference date is today
        // in Brazilian format, and the owners flag and filter text are fixed values.
        impressaoRelatorioParametroService.doWithParametros(parametros -> {
            dto.addParametro("PNomeEntidade", parametros.get("NomeEntidade"));
            dto.addParametro("PDescUF", parametros.get("DescUF"));
            dto.addParametro("PExercicio", parametros.get("Exercicio"));
            dto.addParametro("PDATAREFERENCIA", DateUtils.localDateToStringFormatoBrasileiro(LocalDate.now()));
            dto.addParametro("PImprimeProprietarios", "N");
            dto.addParametro("PFiltroRelatorio", "Aberto/Devedor Geral  -  Emitido pela Internet");
        });

        return impressaoRelatorioService.imprimirRelatorioGenerico(dto);
    }

}
