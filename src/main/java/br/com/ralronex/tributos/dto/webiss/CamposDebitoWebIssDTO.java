/*
 * Builds the data needed to record a debt imported from WEBISS records, from three record kinds.
 * The Registro334DTO and Registro338DTO overloads copy paid amounts, bank codes and the credit
 * date from the record, and attach the bank account passed in. The Registro312DTO overload builds
 * an unpaid debt from the residual value, with every charge and total set to zero. Lombok
 * generates the accessors, equals, hashCode, toString and the builder that each factory uses.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.webiss.WebIssContaBancaria;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CamposDebitoWebIssDTO {

    private String numDocumento;
    private String inscricao;
    private Long tributoId;
    private Long anoCompetencia;
    private Long mesCompetencia;
    private BigDecimal valorTotalPago;
    private BigDecimal valorTotalGuia;
    private BigDecimal valorPrincipal;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorAtualizacaoMonetaria;
    /**
     * Holds a due date chosen per source: the credit date for the 334 and 338 overloads, or the
     * supplied or computed date for the 312 overload.
     */
    private LocalDate dataVencimento;
    private String codigoBanco;
    private String codigoAgencia;
    private String numeroGuia;
    private WebIssContaBancaria contaBancaria;
    private Long sequenciaArquivo;

    private Long tipoMotivoRecusa;
    /**
     * Left null by the 334 overload and copied from the record by the 338 and 312 overloads.
     */
    private Long origemLancamento;
    private String observacao;
    private LocalDate dataLancamento;

    /**
     * Uses the credit date as both dataVencimento and dataLancamento. Subtracting from
     * getNumLinha() unboxes it, so a record with a null line number throws NullPointerException.
     * String.format writes "null" into the note when the guide number is null.
     */
    public static CamposDebitoWebIssDTO from(Registro334DTO registro334DTO, WebIssContaBancaria contaBancaria) {
        return CamposDebitoWebIssDTO.builder()
                .numDocumento(registro334DTO.getNumDocumento())
                .inscricao(registro334DTO.getInscricao())
                .tributoId(registro334DTO.getTributoId())
                .anoCompetencia(registro334DTO.getAnoCompetencia())
                .mesCompetencia(registro334DTO.getMesCompetencia())
                .valorTotalPago(registro334DTO.getValorTotalPago())
                .valorTotalGuia(registro334DTO.getValorTotalGuia())
                .dataVencimento(registro334DTO.getDataCredito())
                .codigoBanco(registro334DTO.getCodigoBanco())
                .codigoAgencia(registro334DTO.getCodigoAgencia())
                .numeroGuia(registro334DTO.getNossoNumeroGuia())
                .contaBancaria(contaBancaria)
                .sequenciaArquivo(registro334DTO.getNumLinha() - 1L)
                .valorPrincipal(registro334DTO.getValorPrincipalPago())
                .valorJuros(registro334DTO.getValorJurosMoraPago())
                .valorMulta(registro334DTO.getValorMultaMoraPago())
                .valorAtualizacaoMonetaria(registro334DTO.getValorAtualizacaoMonetarioPago())
                .tipoMotivoRecusa(registro334DTO.getTipoMotivoRecusa())
                .observacao(String.format("Débito oriundo da importação de débitos do Registro 334 do WEBISS com o número de guia: %s", registro334DTO.getNossoNumeroGuia()))
                .dataLancamento(registro334DTO.getDataCredito())
                .build();
    }

    /**
     * Fills the same fields as the 334 overload, plus origemLancamento. The note names record 338
     * so imported debts can be told apart by their source.
     */
    public static CamposDebitoWebIssDTO from(Registro338DTO registro338DTO, WebIssContaBancaria contaBancaria) {
        return CamposDebitoWebIssDTO.builder()
                .numDocumento(registro338DTO.getNumDocumento())
                .inscricao(registro338DTO.getInscricao())
                .tributoId(registro338DTO.getTributoId())
                .anoCompetencia(registro338DTO.getAnoCompetencia())
                .mesCompetencia(registro338DTO.getMesCompetencia())
                .valorTotalPago(registro338DTO.getValorTotalPago())
                .valorTotalGuia(registro338DTO.getValorTotalGuia())
                .dataVencimento(registro338DTO.getDataCredito())
                .codigoBanco(registro338DTO.getCodigoBanco())
                .codigoAgencia(registro338DTO.getCodigoAgencia())
                .numeroGuia(registro338DTO.getNossoNumeroGuia())
                .contaBancaria(contaBancaria)
                .sequenciaArquivo(registro338DTO.getNumLinha() - 1L)
                .valorPrincipal(registro338DTO.getValorPrincipalPago())
                .valorJuros(registro338DTO.getValorJurosMoraPago())
                .valorMulta(registro338DTO.getValorMultaMoraPago())
                .valorAtualizacaoMonetaria(registro338DTO.getValorAtualizacaoMonetarioPago())
                .tipoMotivoRecusa(registro338DTO.getTipoMotivoRecusa())
                .observacao(String.format("Débito oriundo da importação de débitos do Registro 338 do WEBISS com o número de guia: %s", registro338DTO.getNossoNumeroGuia()))
                .origemLancamento(registro338DTO.getOrigemLancamento())
                .dataLancamento(registro338DTO.getDataCredito())
                .build();
    }

    /**
     * Uses dataVencimentoInformada when it is non-null and then ignores diaVencimentoDebito.
     * Otherwise it derives the date from the competence year and month and the given day, and each
     * of those must be non-null or intValue throws. The principal is the record's residual value,
     * and interest, fine, monetary update and both totals are zero. Bank codes, guide number and
     * account stay null. dataLancamento is the current date when this runs, so repeated imports
     * give different dates.
     */
    public static CamposDebitoWebIssDTO from(Registro312DTO registro312DTO, Integer diaVencimentoDebito, LocalDate dataVencimentoInformada) {
        return CamposDebitoWebIssDTO.builder()
                .numDocumento(registro312DTO.getNumDocumento())
                .inscricao(registro312DTO.getInscricao())
                .tributoId(registro312DTO.getTributoId())
                .anoCompetencia(registro312DTO.getAnoCompetencia())
                .mesCompetencia(registro312DTO.getMesCompetencia())
                .dataVencimento(Objects.nonNull(dataVencimentoInformada) ? dataVencimentoInformada : DateUtils.getSameDiaMesSeguinte(registro312DTO.getAnoCompetencia().intValue(), registro312DTO.getMesCompetencia().intValue(), diaVencimentoDebito.intValue()))
                .sequenciaArquivo(registro312DTO.getNumLinha() - 1L)
                .valorPrincipal(registro312DTO.getValorResidual())
                .origemLancamento(registro312DTO.getOrigemLancamento())
                .tipoMotivoRecusa(null)
                .valorJuros(BigDecimal.ZERO)
                .valorMulta(BigDecimal.ZERO)
                .valorAtualizacaoMonetaria(BigDecimal.ZERO)
                .valorTotalGuia(BigDecimal.ZERO)
                .valorTotalPago(BigDecimal.ZERO)
                .observacao("Débito oriundo da importação de débitos bloqueados no WEBISS")
                .dataLancamento(LocalDate.now())
                .build();
    }
}
