/*
 * Maps one monetary-update record of a credit between the AtualizacaoMonetariaCredito entity and a
 * flat DTO used in the SIMAM file. Lombok's @Data supplies the accessors that both mapping methods
 * use. The static from method copies entity to DTO, and toAtualizacaoMonetariaCredito builds a new
 * entity from the DTO. The record type is fixed, and error state comes from mensagemErro.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

@Data
public class AtualizacaoMonetariaCreditoMaDTO implements BaseArquivoSimAmDTO {

    private Long id;
    private Long nrAtualizacao;
    private Long nrAnoAtualizacao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long cdControleLeiAto;
    /**
     * Holds the numeric value of the update-type enum: from stores getValue() and the reverse
     * mapping turns it back with TipoAtualizacaoCreditoSimAm.fromValue.
     */
    private Long idTipoAtualizacaoCredito;
    private LocalDate dtAtualizacao;
    private BigDecimal vlAtualizacao;
    /**
     * Filled from the entity's getHasErros, but hasError reads only mensagemErro and the reverse
     * mapping does not copy this flag back.
     */
    private Boolean errosImportacaoSIMAM;
    private String mensagemErro;
    private Long idTipoCredito;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        // Jackson writes this value as the tipoRegistroSimAm property, and reading relies on it
        // matching the name registered for this class in BaseArquivoSimAmDTO.
        return TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO;
    }

    @Override
    public Boolean hasError() {
        // Whitespace-only text counts as no error, so null, "" and "  " all give false.
        return StringUtils.isNotBlank(mensagemErro);
    }

    public static AtualizacaoMonetariaCreditoMaDTO from(AtualizacaoMonetariaCredito atualizacaoMonetariaCredito) {
        AtualizacaoMonetariaCreditoMaDTO dto = new AtualizacaoMonetariaCreditoMaDTO();

        dto.setId(atualizacaoMonetariaCredito.getId());
        dto.setNrAtualizacao(atualizacaoMonetariaCredito.getNrAtualizacao());
        dto.setNrAnoAtualizacao(atualizacaoMonetariaCredito.getNrAnoAtualizacao());
        dto.setNrCredito(atualizacaoMonetariaCredito.getNrCredito());
        dto.setNrAnoCredito(atualizacaoMonetariaCredito.getNrAnoCredito());
        dto.setCdControleLeiAto(atualizacaoMonetariaCredito.getCdControleLeiAto());
        // Requires the entity's update type to be set, since getValue() is called on it directly.
        dto.setIdTipoAtualizacaoCredito(atualizacaoMonetariaCredito.getTipoAtualizacaoCredito().getValue());
        dto.setDtAtualizacao(atualizacaoMonetariaCredito.getDtAtualizacao());
        dto.setVlAtualizacao(atualizacaoMonetariaCredito.getVlAtualizacao());
        dto.setErrosImportacaoSIMAM(atualizacaoMonetariaCredito.getHasErros());
        dto.setIdTipoCredito(atualizacaoMonetariaCredito.getIdTipoCredito());

        return dto;
    }

    public AtualizacaoMonetariaCredito toAtualizacaoMonetariaCredito() {
        AtualizacaoMonetariaCredito atualizacaoMonetariaCredito = new AtualizacaoMonetariaCredito();

        // mensagemErro and errosImportacaoSIMAM are not carried into the entity, so a round trip
        // through from and back keeps only the data fields.
        atualizacaoMonetariaCredito.setId(getId());
        atualizacaoMonetariaCredito.setNrAtualizacao(getNrAtualizacao());
        atualizacaoMonetariaCredito.setNrAnoAtualizacao(getNrAnoAtualizacao());
        atualizacaoMonetariaCredito.setNrCredito(getNrCredito());
        atualizacaoMonetariaCredito.setNrAnoCredito(getNrAnoCredito());
        atualizacaoMonetariaCredito.setCdControleLeiAto(getCdControleLeiAto());
        atualizacaoMonetariaCredito.setTipoAtualizacaoCredito(TipoAtualizacaoCreditoSimAm.fromValue(getIdTipoAtualizacaoCredito()));
        atualizacaoMonetariaCredito.setDtAtualizacao(getDtAtualizacao());
        atualizacaoMonetariaCredito.setVlAtualizacao(getVlAtualizacao());
        atualizacaoMonetariaCredito.setIdTipoCredito(getIdTipoCredito());

        return atualizacaoMonetariaCredito;
    }
}
