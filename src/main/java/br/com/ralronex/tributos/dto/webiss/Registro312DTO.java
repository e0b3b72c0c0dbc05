/*
 * Carries one WebISS 312 record between its positional form and the WebIssRegistro312 entity, with
 * SplitField giving each field a position from 0 to 12. from copies an entity into a new DTO,
 * toEntity builds a new entity from the DTO, and merge overwrites an existing entity in place and
 * returns it. The record's line number is exposed through RegistroWebIss.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.annotation.SplitField;
import br.com.ralronex.tributos.domain.webiss.WebIssRegistro312;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;

@Data
public class Registro312DTO implements RegistroWebIss {

    /**
     * id, idArquivo, inconsistencia and idDebito have no SplitField position, so they are filled
     * only by the mapping methods or setters.
     */
    private Long id;
    private Long idArquivo;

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
    private Long origemLancamento;

    @SplitField(index = 6)
    private Long situacaoDebito;

    @SplitField(index = 7)
    private Long anoCompetencia;

    @SplitField(index = 8)
    private Long mesCompetencia;

    @SplitField(index = 9)
    private String moedaID;

    @SplitField(index = 10)
    private BigDecimal valorOriginal;

    @SplitField(index = 11)
    private BigDecimal valorResidual;

    @SplitField(index = 12)
    private String dataVencimento;

    private String inconsistencia;

    private Long idDebito;

    /**
     * Copies every field one to one into a fresh DTO; the entity's moedaId becomes moedaID here. A
     * null argument throws NullPointerException at the first getter call.
     */
    public static Registro312DTO from(WebIssRegistro312 webIssRegistro312) {
        final Registro312DTO registro312DTO = new Registro312DTO();

        registro312DTO.setId(webIssRegistro312.getId());
        registro312DTO.setIdArquivo(webIssRegistro312.getIdArquivo());
        registro312DTO.setNumLinha(webIssRegistro312.getNumLinha());
        registro312DTO.setReg(webIssRegistro312.getReg());
        registro312DTO.setNumDocumento(webIssRegistro312.getNumDocumento());
        registro312DTO.setInscricao(webIssRegistro312.getInscricao());
        registro312DTO.setTributoId(webIssRegistro312.getTributoId());
        registro312DTO.setOrigemLancamento(webIssRegistro312.getOrigemLancamento());
        registro312DTO.setSituacaoDebito(webIssRegistro312.getSituacaoDebito());
        registro312DTO.setAnoCompetencia(webIssRegistro312.getAnoCompetencia());
        registro312DTO.setMesCompetencia(webIssRegistro312.getMesCompetencia());
        registro312DTO.setMoedaID(webIssRegistro312.getMoedaId());
        registro312DTO.setValorOriginal(webIssRegistro312.getValorOriginal());
        registro312DTO.setValorResidual(webIssRegistro312.getValorResidual());
        registro312DTO.setDataVencimento(webIssRegistro312.getDataVencimento());
        registro312DTO.setInconsistencia(webIssRegistro312.getInconsistencia());
        registro312DTO.setIdDebito(webIssRegistro312.getIdDebito());

        return registro312DTO;
    }

    /**
     * Copies every field, including id, so a DTO that holds an id yields an entity with that
     * identity, while a null id leaves it unset.
     */
    public WebIssRegistro312 toEntity() {
        final WebIssRegistro312 webIssRegistro312 = new WebIssRegistro312();

        webIssRegistro312.setId(this.getId());
        webIssRegistro312.setIdArquivo(this.getIdArquivo());
        webIssRegistro312.setNumLinha(this.getNumLinha());
        webIssRegistro312.setReg(this.getReg());
        webIssRegistro312.setNumDocumento(this.getNumDocumento());
        webIssRegistro312.setInscricao(this.getInscricao());
        webIssRegistro312.setTributoId(this.getTributoId());
        webIssRegistro312.setOrigemLancamento(this.getOrigemLancamento());
        webIssRegistro312.setSituacaoDebito(this.getSituacaoDebito());
        webIssRegistro312.setAnoCompetencia(this.getAnoCompetencia());
        webIssRegistro312.setMesCompetencia(this.getMesCompetencia());
        webIssRegistro312.setMoedaId(this.getMoedaID());
        webIssRegistro312.setValorOriginal(this.getValorOriginal());
        webIssRegistro312.setValorResidual(this.getValorResidual());
        webIssRegistro312.setDataVencimento(this.getDataVencimento());
        webIssRegistro312.setInconsistencia(this.getInconsistencia());
        webIssRegistro312.setIdDebito(this.getIdDebito());

        return webIssRegistro312;
    }

    /**
     * Changes the given entity in place rather than creating a new one. id and situacaoDebito are
     * not copied, so the entity keeps its own values for both while every other field takes the
     * DTO's value.
     */
    public WebIssRegistro312 merge(WebIssRegistro312 entity) {

        entity.setIdArquivo(this.getIdArquivo());
        entity.setNumLinha(this.getNumLinha());
        entity.setReg(this.getReg());
        entity.setNumDocumento(this.getNumDocumento());
        entity.setInscricao(this.getInscricao());
        entity.setTributoId(this.getTributoId());
        entity.setOrigemLancamento(this.getOrigemLancamento());
        entity.setAnoCompetencia(this.getAnoCompetencia());
        entity.setMesCompetencia(this.getMesCompetencia());
        entity.setMoedaId(this.getMoedaID());
        entity.setValorOriginal(this.getValorOriginal());
        entity.setValorResidual(this.getValorResidual());
        entity.setDataVencimento(this.getDataVencimento());
        // Clearing the field first and then copying only a non-null value leaves the entity equal
        // to the DTO's inconsistencia either way. For example, an old message on the entity is
        // removed when the DTO has none.
        entity.setInconsistencia(null);
        Optional.ofNullable(this.getInconsistencia()).ifPresent(entity::setInconsistencia);
        entity.setIdDebito(this.getIdDebito());

        return entity;
    }
}
