/*
 * Carries one record as a mutable Lombok bean and converts it to and from the WebIssRegistro338
 * entity. Fields marked with SplitField carry indexes 0 to 25, one per field in declaration order,
 * and the four dates also declare the yyyyMMdd pattern. The fields id, idArquivo, inconsistencia
 * and idDebito have no index. from copies every field of an entity into a new DTO. toEntity builds
 * a new entity, and merge overwrites one the caller passes in; neither of them writes id.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.annotation.SplitField;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro338;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString. The copy methods below
 * rely on these accessors, including getMoedaID and setMoedaID, whose capital ID follows the field
 * name.
 */
@Data
public class Registro338DTO implements RegistroWebIss {

    /**
     * Only from fills this field, from the entity. toEntity and merge never read it, so changing
     * it here does not change an entity's id.
     */
    private Long id;
    private Long idArquivo;

    /**
     * Each index from 0 to 25 is used exactly once. Inserting a field means renumbering every
     * later index to keep that sequence.
     */
    @SplitField(index =  0)
    private Long numLinha;
    @SplitField(index =  1)
    private String reg;
    @SplitField(index =  2)
    private String numDocumento;
    @SplitField(index =  3)
    private String inscricao;
    @SplitField(index =  4)
    private Long tributoId;
    @SplitField(index =  5)
    private Long anoCompetencia;
    @SplitField(index =  6)
    private Long mesCompetencia;
    @SplitField(index =  7)
    private BigDecimal valorTotalPago;
    @SplitField(index =  8)
    private BigDecimal valorPrincipalPago;
    @SplitField(index =  9)
    private BigDecimal valorJurosMoraPago;
    @SplitField(index = 10)
    private BigDecimal valorMultaMoraPago;
    @SplitField(index = 11)
    private BigDecimal valorAtualizacaoMonetarioPago;
    @SplitField(index = 12)
    private BigDecimal valorTotalGuia;
    @SplitField(index = 13)
    private BigDecimal valorEmolumentoGuia;
    /**
     * All four date fields share the yyyyMMdd pattern, so a value such as 20240131 has eight
     * digits with no separators.
     */
    @SplitField(index = 14, dateFormat = "yyyyMMdd")
    private LocalDate dataCredito;
    @SplitField(index = 15, dateFormat = "yyyyMMdd")
    private LocalDate dataPagamento;
    @SplitField(index = 16, dateFormat = "yyyyMMdd")
    private LocalDate dataBaixa;
    @SplitField(index = 17, dateFormat = "yyyyMMdd")
    private LocalDate dataVencimentoGuia;
    /**
     * The DTO spells this moedaID, while the entity's accessors are getMoedaId and setMoedaId.
     * Renaming either side breaks the three explicit copies below.
     */
    @SplitField(index = 18)
    private String moedaID;
    @SplitField(index = 19)
    private String nossoNumeroGuia;
    @SplitField(index = 20)
    private String codigoBanco;
    @SplitField(index = 21)
    private String codigoAgencia;
    @SplitField(index = 22)
    private Long numOrdemCredito;
    @SplitField(index = 23)
    private Long tipoMotivoBaixa;
    @SplitField(index = 24)
    private Long tipoMotivoRecusa;
    @SplitField(index = 25)
    private Long origemLancamento;

    /**
     * These two fields and idArquivo have no SplitField index. They are set only by from, by
     * setters, or by whatever fills them after the indexed fields.
     */
    private String inconsistencia;
    private Long idDebito;

    /**
     * Reads the getters of the argument without a null check, so a null entity throws
     * NullPointerException at the first getter. The copy is shallow, field by field, and includes
     * id and every unindexed field.
     */
    public static Registro338DTO from(final WebIssRegistro338 webIssRegistro338) {
        final Registro338DTO registro338DTO = new Registro338DTO();
        registro338DTO.setId(webIssRegistro338.getId());
        registro338DTO.setIdArquivo(webIssRegistro338.getIdArquivo());
        registro338DTO.setNumLinha(webIssRegistro338.getNumLinha());
        registro338DTO.setReg(webIssRegistro338.getReg());
        registro338DTO.setNumDocumento(webIssRegistro338.getNumDocumento());
        registro338DTO.setInscricao(webIssRegistro338.getInscricao());
        registro338DTO.setTributoId(webIssRegistro338.getTributoId());
        registro338DTO.setAnoCompetencia(webIssRegistro338.getAnoCompetencia());
        registro338DTO.setMesCompetencia(webIssRegistro338.getMesCompetencia());
        registro338DTO.setValorTotalPago(webIssRegistro338.getValorTotalPago());
        registro338DTO.setValorPrincipalPago(webIssRegistro338.getValorPrincipalPago());
        registro338DTO.setValorJurosMoraPago(webIssRegistro338.getValorJurosMoraPago());
        registro338DTO.setValorMultaMoraPago(webIssRegistro338.getValorMultaMoraPago());
        registro338DTO.setValorAtualizacaoMonetarioPago(webIssRegistro338.getValorAtualizacaoMonetarioPago());
        registro338DTO.setValorTotalGuia(webIssRegistro338.getValorTotalGuia());
        registro338DTO.setValorEmolumentoGuia(webIssRegistro338.getValorEmolumentoGuia());
        registro338DTO.setDataCredito(webIssRegistro338.getDataCredito());
        registro338DTO.setDataPagamento(webIssRegistro338.getDataPagamento());
        registro338DTO.setDataBaixa(webIssRegistro338.getDataBaixa());
        registro338DTO.setDataVencimentoGuia(webIssRegistro338.getDataVencimentoGuia());
        registro338DTO.setMoedaID(webIssRegistro338.getMoedaId());
        registro338DTO.setNossoNumeroGuia(webIssRegistro338.getNossoNumeroGuia());
        registro338DTO.setCodigoBanco(webIssRegistro338.getCodigoBanco());
        registro338DTO.setCodigoAgencia(webIssRegistro338.getCodigoAgencia());
        registro338DTO.setNumOrdemCredito(webIssRegistro338.getNumOrdemCredito());
        registro338DTO.setTipoMotivoBaixa(webIssRegistro338.getTipoMotivoBaixa());
        registro338DTO.setTipoMotivoRecusa(webIssRegistro338.getTipoMotivoRecusa());
        registro338DTO.setOrigemLancamento(webIssRegistro338.getOrigemLancamento());
        registro338DTO.setInconsistencia(webIssRegistro338.getInconsistencia());
        registro338DTO.setIdDebito(webIssRegistro338.getIdDebito());
        return registro338DTO;
    }

    /**
     * Copies every field except id onto a fresh entity, so the result carries no id set by this
     * method. Any other field added to the DTO needs a matching line here and in merge.
     */
    public WebIssRegistro338 toEntity() {
        final WebIssRegistro338 webIssRegistro338 = new WebIssRegistro338();
        webIssRegistro338.setIdArquivo(getIdArquivo());
        webIssRegistro338.setNumLinha(getNumLinha());
        webIssRegistro338.setReg(getReg());
        webIssRegistro338.setNumDocumento(getNumDocumento());
        webIssRegistro338.setInscricao(getInscricao());
        webIssRegistro338.setTributoId(getTributoId());
        webIssRegistro338.setAnoCompetencia(getAnoCompetencia());
        webIssRegistro338.setMesCompetencia(getMesCompetencia());
        webIssRegistro338.setValorTotalPago(getValorTotalPago());
        webIssRegistro338.setValorPrincipalPago(getValorPrincipalPago());
        webIssRegistro338.setValorJurosMoraPago(getValorJurosMoraPago());
        webIssRegistro338.setValorMultaMoraPago(getValorMultaMoraPago());
        webIssRegistro338.setValorAtualizacaoMonetarioPago(getValorAtualizacaoMonetarioPago());
        webIssRegistro338.setValorTotalGuia(getValorTotalGuia());
        webIssRegistro338.setValorEmolumentoGuia(getValorEmolumentoGuia());
        webIssRegistro338.setDataCredito(getDataCredito());
        webIssRegistro338.setDataPagamento(getDataPagamento());
        webIssRegistro338.setDataBaixa(getDataBaixa());
        webIssRegistro338.setDataVencimentoGuia(getDataVencimentoGuia());
        webIssRegistro338.setMoedaId(getMoedaID());
        webIssRegistro338.setNossoNumeroGuia(getNossoNumeroGuia());
        webIssRegistro338.setCodigoBanco(getCodigoBanco());
        webIssRegistro338.setCodigoAgencia(getCodigoAgencia());
        webIssRegistro338.setNumOrdemCredito(getNumOrdemCredito());
        webIssRegistro338.setTipoMotivoBaixa(getTipoMotivoBaixa());
        webIssRegistro338.setTipoMotivoRecusa(getTipoMotivoRecusa());
        webIssRegistro338.setOrigemLancamento(getOrigemLancamento());
        webIssRegistro338.setInconsistencia(getInconsistencia());
        webIssRegistro338.setIdDebito(getIdDebito());
        return webIssRegistro338;
    }

    /**
     * Overwrites the passed entity in place and returns that same instance. Its id is left
     * untouched and every other field takes the DTO's value, nulls included. A null entity throws
     * NullPointerException on the first setter.
     */
    public WebIssRegistro338 merge(final WebIssRegistro338 entity) {
        entity.setIdArquivo(getIdArquivo());
        entity.setNumLinha(getNumLinha());
        entity.setReg(getReg());
        entity.setNumDocumento(getNumDocumento());
        entity.setInscricao(getInscricao());
        entity.setTributoId(getTributoId());
        entity.setAnoCompetencia(getAnoCompetencia());
        entity.setMesCompetencia(getMesCompetencia());
        entity.setValorTotalPago(getValorTotalPago());
        entity.setValorPrincipalPago(getValorPrincipalPago());
        entity.setValorJurosMoraPago(getValorJurosMoraPago());
        entity.setValorMultaMoraPago(getValorMultaMoraPago());
        entity.setValorAtualizacaoMonetarioPago(getValorAtualizacaoMonetarioPago());
        entity.setValorTotalGuia(getValorTotalGuia());
        entity.setValorEmolumentoGuia(getValorEmolumentoGuia());
        entity.setDataCredito(getDataCredito());
        entity.setDataPagamento(getDataPagamento());
        entity.setDataBaixa(getDataBaixa());
        entity.setDataVencimentoGuia(getDataVencimentoGuia());
        entity.setMoedaId(getMoedaID());
        entity.setNossoNumeroGuia(getNossoNumeroGuia());
        entity.setCodigoBanco(getCodigoBanco());
        entity.setCodigoAgencia(getCodigoAgencia());
        entity.setNumOrdemCredito(getNumOrdemCredito());
        entity.setTipoMotivoBaixa(getTipoMotivoBaixa());
        entity.setTipoMotivoRecusa(getTipoMotivoRecusa());
        // Clears inconsistencia first and then sets it only when the DTO holds a value. A DTO with
        // null leaves null on the entity, and a DTO with text replaces the old text.
        entity.setInconsistencia(null);
        Optional.ofNullable(getInconsistencia()).ifPresent(entity::setInconsistencia);
        // Here origemLancamento comes after inconsistencia, unlike in the other two methods. Each
        // setter writes its own field, so the order does not change the result.
        entity.setOrigemLancamento(getOrigemLancamento());
        entity.setIdDebito(getIdDebito());
        // The return value is the argument itself, not a copy, so callers may keep using either
        // reference.
        return entity;
    }
}
