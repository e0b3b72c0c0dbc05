/*
 * Holds one row of a record-334 payment layout and maps it to and from the WebIssRegistro334
 * entity. Most fields carry a SplitField position from 0 to 24, and the four dates also carry a
 * pattern. id, idArquivo, inconsistencia and idDebito have no position. from builds a DTO from a
 * stored entity. toEntity builds a fresh entity from the DTO, and merge overwrites an existing
 * entity with the DTO's values. None of the three mappings changes any state other than the
 * objects it builds or is given.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.annotation.SplitField;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro334;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Registro334DTO implements RegistroWebIss {
    /**
     * id and idArquivo have no SplitField index, so they stay null until from or a setter fills
     * them. Of the two, only idArquivo is copied onto an entity by toEntity and merge.
     */
    private Long id;
    private Long idArquivo;
    /**
     * Positions run without gaps from 0 for numLinha to 24 for tipoMotivoRecusa, 25 in all.
     * Changing or reusing an index changes which field it feeds.
     */
    @SplitField(index = 0)
    private Long numLinha;
    @SplitField(index = 1)
    private String reg;
    @SplitField(index = 2)
    private String numDocumento;
    @SplitField(index = 3)
    private String inscricao;
    @SplitField(index = 4)
    private Long tributoId;
    @SplitField(index = 5)
    private Long anoCompetencia;
    @SplitField(index = 6)
    private Long mesCompetencia;
    @SplitField(index = 7)
    private BigDecimal valorTotalPago;
    @SplitField(index = 8)
    private BigDecimal valorPrincipalPago;
    @SplitField(index = 9)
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
     * All four date fields give the same pattern: four year digits, then two month digits, then
     * two day digits, with no separators.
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
     * The DTO spells this moedaID but the entity spells it moedaId. Because of that, the calls in
     * from, toEntity and merge use getMoedaId/setMoedaID and getMoedaID/setMoedaId, and a rename
     * must keep the two sides paired.
     */
    @SplitField(index = 18)
    private String moedaID;
    @SplitField(index = 19)
    private String nossoNumeroGuia;
    @SplitField(index = 20)
    private String codigoBanco;
    @SplitField(index = 21)
    private String codigoAgencia;
    /**
     * numOrdemCredito and the two tipoMotivo fields are Long, so their positional values must be
     * whole numbers.
     */
    @SplitField(index = 22)
    private Long numOrdemCredito;
    @SplitField(index = 23)
    private Long tipoMotivoBaixa;
    @SplitField(index = 24)
    private Long tipoMotivoRecusa;
    /**
     * inconsistencia and idDebito are not positional and are only filled by from or by setters,
     * yet all three mappings carry them across.
     */
    private String inconsistencia;
    private Long idDebito;

    /**
     * Calls a getter for each field, including id, on the given entity and copies it into a new
     * DTO with no conversion. If the argument is null, the first call throws NullPointerException.
     */
    public static Registro334DTO from(final WebIssRegistro334 webIssRegistro334) {
        final Registro334DTO registro334DTO = new Registro334DTO();
        // The entity's id comes from getId, while toEntity and merge never write an id back.
        registro334DTO.setId(webIssRegistro334.getId());
        // idArquivo is copied here and written back by toEntity and merge, unlike id.
        registro334DTO.setIdArquivo(webIssRegistro334.getIdArquivo());
        registro334DTO.setNumLinha(webIssRegistro334.getNumLinha());
        registro334DTO.setReg(webIssRegistro334.getReg());
        registro334DTO.setNumDocumento(webIssRegistro334.getNumDocumento());
        registro334DTO.setInscricao(webIssRegistro334.getInscricao());
        registro334DTO.setTributoId(webIssRegistro334.getTributoId());
        registro334DTO.setAnoCompetencia(webIssRegistro334.getAnoCompetencia());
        registro334DTO.setMesCompetencia(webIssRegistro334.getMesCompetencia());
        registro334DTO.setValorTotalPago(webIssRegistro334.getValorTotalPago());
        registro334DTO.setValorPrincipalPago(webIssRegistro334.getValorPrincipalPago());
        registro334DTO.setValorJurosMoraPago(webIssRegistro334.getValorJurosMoraPago());
        registro334DTO.setValorMultaMoraPago(webIssRegistro334.getValorMultaMoraPago());
        registro334DTO.setValorAtualizacaoMonetarioPago(webIssRegistro334.getValorAtualizacaoMonetarioPago());
        registro334DTO.setValorTotalGuia(webIssRegistro334.getValorTotalGuia());
        registro334DTO.setValorEmolumentoGuia(webIssRegistro334.getValorEmolumentoGuia());
        registro334DTO.setDataCredito(webIssRegistro334.getDataCredito());
        registro334DTO.setDataPagamento(webIssRegistro334.getDataPagamento());
        registro334DTO.setDataBaixa(webIssRegistro334.getDataBaixa());
        registro334DTO.setDataVencimentoGuia(webIssRegistro334.getDataVencimentoGuia());
        registro334DTO.setMoedaID(webIssRegistro334.getMoedaId());
        registro334DTO.setNossoNumeroGuia(webIssRegistro334.getNossoNumeroGuia());
        registro334DTO.setCodigoBanco(webIssRegistro334.getCodigoBanco());
        registro334DTO.setCodigoAgencia(webIssRegistro334.getCodigoAgencia());
        registro334DTO.setNumOrdemCredito(webIssRegistro334.getNumOrdemCredito());
        registro334DTO.setTipoMotivoBaixa(webIssRegistro334.getTipoMotivoBaixa());
        registro334DTO.setTipoMotivoRecusa(webIssRegistro334.getTipoMotivoRecusa());
        registro334DTO.setInconsistencia(webIssRegistro334.getInconsistencia());
        registro334DTO.setIdDebito(webIssRegistro334.getIdDebito());
        return registro334DTO;
    }

    /**
     * Returns a new entity populated with every field except id, so the entity's id keeps whatever
     * its own constructor leaves. Null DTO values are copied as null.
     */
    public WebIssRegistro334 toEntity() {
        final WebIssRegistro334 webIssRegistro334 = new WebIssRegistro334();
        webIssRegistro334.setIdArquivo(this.getIdArquivo());
        webIssRegistro334.setNumLinha(this.getNumLinha());
        webIssRegistro334.setReg(this.getReg());
        webIssRegistro334.setNumDocumento(this.getNumDocumento());
        webIssRegistro334.setInscricao(this.getInscricao());
        webIssRegistro334.setTributoId(this.getTributoId());
        webIssRegistro334.setAnoCompetencia(this.getAnoCompetencia());
        webIssRegistro334.setMesCompetencia(this.getMesCompetencia());
        webIssRegistro334.setValorTotalPago(this.getValorTotalPago());
        webIssRegistro334.setValorPrincipalPago(this.getValorPrincipalPago());
        webIssRegistro334.setValorJurosMoraPago(this.getValorJurosMoraPago());
        webIssRegistro334.setValorMultaMoraPago(this.getValorMultaMoraPago());
        webIssRegistro334.setValorAtualizacaoMonetarioPago(this.getValorAtualizacaoMonetarioPago());
        webIssRegistro334.setValorTotalGuia(this.getValorTotalGuia());
        webIssRegistro334.setValorEmolumentoGuia(this.getValorEmolumentoGuia());
        webIssRegistro334.setDataCredito(this.getDataCredito());
        webIssRegistro334.setDataPagamento(this.getDataPagamento());
        webIssRegistro334.setDataBaixa(this.getDataBaixa());
        webIssRegistro334.setDataVencimentoGuia(this.getDataVencimentoGuia());
        // Reads through getMoedaID and writes through setMoedaId to bridge the two spellings.
        webIssRegistro334.setMoedaId(this.getMoedaID());
        webIssRegistro334.setNossoNumeroGuia(this.getNossoNumeroGuia());
        webIssRegistro334.setCodigoBanco(this.getCodigoBanco());
        webIssRegistro334.setCodigoAgencia(this.getCodigoAgencia());
        webIssRegistro334.setNumOrdemCredito(this.getNumOrdemCredito());
        webIssRegistro334.setTipoMotivoBaixa(this.getTipoMotivoBaixa());
        webIssRegistro334.setTipoMotivoRecusa(this.getTipoMotivoRecusa());
        webIssRegistro334.setInconsistencia(this.getInconsistencia());
        webIssRegistro334.setIdDebito(this.getIdDebito());
        return webIssRegistro334;
    }

    /**
     * Writes into the entity that is passed in and returns that same instance, not a copy. Each
     * field is overwritten even when the DTO holds null, so a DTO with an empty field clears it on
     * the entity. The id is left untouched, and a null argument throws NullPointerException on the
     * first setter.
     */
    public WebIssRegistro334 merge(final WebIssRegistro334 entity) {
        entity.setIdArquivo(this.getIdArquivo());
        entity.setNumLinha(this.getNumLinha());
        entity.setReg(this.getReg());
        entity.setNumDocumento(this.getNumDocumento());
        entity.setInscricao(this.getInscricao());
        entity.setTributoId(this.getTributoId());
        entity.setAnoCompetencia(this.getAnoCompetencia());
        entity.setMesCompetencia(this.getMesCompetencia());
        entity.setValorTotalPago(this.getValorTotalPago());
        entity.setValorPrincipalPago(this.getValorPrincipalPago());
        entity.setValorJurosMoraPago(this.getValorJurosMoraPago());
        entity.setValorMultaMoraPago(this.getValorMultaMoraPago());
        entity.setValorAtualizacaoMonetarioPago(this.getValorAtualizacaoMonetarioPago());
        entity.setValorTotalGuia(this.getValorTotalGuia());
        entity.setValorEmolumentoGuia(this.getValorEmolumentoGuia());
        entity.setDataCredito(this.getDataCredito());
        entity.setDataPagamento(this.getDataPagamento());
        entity.setDataBaixa(this.getDataBaixa());
        entity.setDataVencimentoGuia(this.getDataVencimentoGuia());
        entity.setMoedaId(this.getMoedaID());
        entity.setNossoNumeroGuia(this.getNossoNumeroGuia());
        entity.setCodigoBanco(this.getCodigoBanco());
        entity.setCodigoAgencia(this.getCodigoAgencia());
        entity.setNumOrdemCredito(this.getNumOrdemCredito());
        entity.setTipoMotivoBaixa(this.getTipoMotivoBaixa());
        entity.setTipoMotivoRecusa(this.getTipoMotivoRecusa());
        // Clears the entity's value first, so the step below leaves it null when the DTO has none
        // and replaces it when the DTO has one.
        entity.setInconsistencia(null);
        Optional.ofNullable(this.getInconsistencia()).ifPresent(entity::setInconsistencia);
        // idDebito is copied as is, so a null here removes any debit id the entity held.
        entity.setIdDebito(this.getIdDebito());
        return entity;
    }
}
