/*
 * Carries one credit-posting record between file-maintenance code and the LancamentoCredito
 * entity, in both directions. Numeric type codes are turned into their enum types on the way in
 * and back into codes on the way out. The base month and year are always derived from dtLancamento
 * rather than stored. hasError depends only on errorMessage.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class LancamentoCreditoMaDTO implements BaseArquivoSimAmDTO {

    private Long idTceLancCredito;
    private Long idtce;
    private Long idtipoescopolei;
    private Long idTipoNaturezaCredito;
    private Long idTipoCredito;
    private Long idTipoOperacaoCredito;
    private Long nrCredito;
    private Long nrAnoCredito;
    private LocalDate dtLancamento;
    private BigDecimal vlLancamento;
    private Long cdControleLeiAto;
    private String errorMessage;
    private Boolean errosImportacaoSIMAM;

    public LancamentoCreditoMaDTO() {

    }

    /**
     * Throws NullPointerException if dtLancamento is unset; a posting date in July gives 7.
     */
    public Long getNrMesBase() {
        return (long) this.dtLancamento.getMonthValue();
    }

    public Long getNrAnoBase() {
        return (long) this.dtLancamento.getYear();
    }

    /**
     * Builds a new entity field by field, resolving each type id through its enum's fromValue.
     * errorMessage and errosImportacaoSIMAM are not carried over.
     */
    public LancamentoCredito toLancamentoCredito() {
        var lancamentoCredito = new LancamentoCredito();
        lancamentoCredito.setId(getIdTceLancCredito());
        lancamentoCredito.setNrCredito(getNrCredito());
        lancamentoCredito.setNrAnoCredito(getNrAnoCredito());
        lancamentoCredito.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(getIdTipoNaturezaCredito()));
        // Unlike the other two lookups, this id is narrowed to int first, so a null idTipoCredito
        // fails here with NullPointerException.
        lancamentoCredito.setTipoCredito(ClassificacaoTipoTributo.fromValue(getIdTipoCredito().intValue()));
        lancamentoCredito.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(getIdTipoOperacaoCredito()));
        lancamentoCredito.setDataLancamento(getDtLancamento());
        // These two calls need dtLancamento to be set, or the conversion fails.
        lancamentoCredito.setNrMesBase(getNrMesBase());
        lancamentoCredito.setNrAnoBase(getNrAnoBase());
        lancamentoCredito.setValorLancamento(getVlLancamento());
        lancamentoCredito.setCdControleLeiAto(getCdControleLeiAto());
        return lancamentoCredito;
    }

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.LANCAMENTO_CREDITO;
    }

    @Override
    public Boolean hasError() {
        // A null, empty or whitespace-only message counts as no error. The errosImportacaoSIMAM
        // flag is not consulted.
        return StringUtils.isNotBlank(this.errorMessage);
    }

    /**
     * Reverse of toLancamentoCredito, which turns enums back into their codes. The entity's three
     * type enums must be non-null. errorMessage stays null, so hasError is false on the result
     * even when errosImportacaoSIMAM is true.
     */
    public static LancamentoCreditoMaDTO from(LancamentoCredito lancamentoCredito) {
        var lancamentoCreditoMaDTO = new LancamentoCreditoMaDTO();
        lancamentoCreditoMaDTO.setIdTceLancCredito(lancamentoCredito.getId());
        lancamentoCreditoMaDTO.setNrCredito(lancamentoCredito.getNrCredito());
        lancamentoCreditoMaDTO.setNrAnoCredito(lancamentoCredito.getNrAnoCredito());
        lancamentoCreditoMaDTO.setIdTipoNaturezaCredito(lancamentoCredito.getTipoNaturezaCredito().getCodigo());
        lancamentoCreditoMaDTO.setIdTipoCredito((long) lancamentoCredito.getTipoCredito().getValue());
        lancamentoCreditoMaDTO.setIdTipoOperacaoCredito(lancamentoCredito.getTipoOperacaoCredito().getCodigo());
        lancamentoCreditoMaDTO.setDtLancamento(lancamentoCredito.getDataLancamento());
        lancamentoCreditoMaDTO.setVlLancamento(lancamentoCredito.getValorLancamento());
        lancamentoCreditoMaDTO.setCdControleLeiAto(lancamentoCredito.getCdControleLeiAto());
        lancamentoCreditoMaDTO.setErrosImportacaoSIMAM(lancamentoCredito.getHasErros());

        return lancamentoCreditoMaDTO;
    }
}
