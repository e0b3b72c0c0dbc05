/*
 * Carries one credit-entry reversal record of a SimAm file between the import layer and the
 * EstornoLancamentoCredito entity, converting in both directions through
 * toEstornoLancamentoCredito and from. Error state lives in errorMessage, which hasError checks,
 * while errosImportacaoSIMAM only mirrors the entity's flag.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates accessors, equals, hashCode and toString over every field, so adding a field
 * changes equality.
 */
@Data
public class EstornoLancamentoCreditoMaDTO implements BaseArquivoSimAmDTO {
    /**
     * Maps to the entity's id in both conversions.
     */
    private Long idTceLancCreditoEst;
    /**
     * idtce and idtipoescopolei take part in neither conversion; only their setters fill them.
     */
    private Long idtce;
    private Long idtipoescopolei;
    private Long nrEstorno;
    private Long nrAnoEstorno;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;
    private String dsMotivo;
    /**
     * Any non-blank text here marks the record as failed.
     */
    private String errorMessage;
    private Boolean errosImportacaoSIMAM;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_LANCAMENTO_CREDITO;
    }

    @Override
    public Boolean hasError() {
        return StringUtils.isNotBlank(errorMessage);
    }

    /**
     * Builds a new entity from nine fields. idtce, idtipoescopolei and both error fields are not
     * carried over.
     */
    public EstornoLancamentoCredito toEstornoLancamentoCredito() {
        EstornoLancamentoCredito estornoLancamentoCredito = new EstornoLancamentoCredito();
        estornoLancamentoCredito.setId(this.getIdTceLancCreditoEst());
        estornoLancamentoCredito.setNrEstorno(this.getNrEstorno());
        estornoLancamentoCredito.setNrAnoEstorno(this.getNrAnoEstorno());
        estornoLancamentoCredito.setNrCredito(this.getNrCredito());
        estornoLancamentoCredito.setNrAnoCredito(this.getNrAnoCredito());
        estornoLancamentoCredito.setCdControleLeiAto(this.getCdControleLeiAto());
        estornoLancamentoCredito.setDtEstorno(this.getDtEstorno());
        estornoLancamentoCredito.setVlEstorno(this.getVlEstorno());
        estornoLancamentoCredito.setDsMotivo(this.getDsMotivo());

        return estornoLancamentoCredito;
    }

    /**
     * Mirrors toEstornoLancamentoCredito, but also copies the entity's error flag into
     * errosImportacaoSIMAM, while errorMessage stays null. A null argument throws
     * NullPointerException.
     */
    public static EstornoLancamentoCreditoMaDTO from(EstornoLancamentoCredito estornoLancamentoCredito) {
        EstornoLancamentoCreditoMaDTO estornoLancamentoCreditoMaDTO = new EstornoLancamentoCreditoMaDTO();
        estornoLancamentoCreditoMaDTO.setIdTceLancCreditoEst(estornoLancamentoCredito.getId());
        estornoLancamentoCreditoMaDTO.setNrEstorno(estornoLancamentoCredito.getNrEstorno());
        estornoLancamentoCreditoMaDTO.setNrAnoEstorno(estornoLancamentoCredito.getNrAnoEstorno());
        estornoLancamentoCreditoMaDTO.setNrCredito(estornoLancamentoCredito.getNrCredito());
        estornoLancamentoCreditoMaDTO.setNrAnoCredito(estornoLancamentoCredito.getNrAnoCredito());
        estornoLancamentoCreditoMaDTO.setCdControleLeiAto(estornoLancamentoCredito.getCdControleLeiAto());
        estornoLancamentoCreditoMaDTO.setDtEstorno(estornoLancamentoCredito.getDtEstorno());
        estornoLancamentoCreditoMaDTO.setVlEstorno(estornoLancamentoCredito.getVlEstorno());
        estornoLancamentoCreditoMaDTO.setDsMotivo(estornoLancamentoCredito.getDsMotivo());
        estornoLancamentoCreditoMaDTO.setErrosImportacaoSIMAM(estornoLancamentoCredito.getHasErros());
        return estornoLancamentoCreditoMaDTO;
    }
}
