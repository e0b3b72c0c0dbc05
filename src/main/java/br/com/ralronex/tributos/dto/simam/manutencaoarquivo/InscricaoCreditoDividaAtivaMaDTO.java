/*
 * Carries one SIM-AM record of a credit inscribed as active debt between the persisted entity and
 * the file-maintenance layer. from copies an entity into a new DTO, turning its typed fields into
 * numeric codes, and toInscricaoCreditoDA rebuilds a new entity from those codes. Error state is
 * kept in two separate fields: the text message that drives hasError and the flag taken from the
 * entity. Neither field is written back by toInscricaoCreditoDA.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
public class InscricaoCreditoDividaAtivaMaDTO implements BaseArquivoSimAmDTO {

    //Auxiliares
    private Long id;
    private Long nrDivida;
    private Long nrAnoDivida;
    //Arquivo
    private Long nrCredito;
    private Long nrAnoCredito;
    /**
     * Holds the operation type code, which from always sets and toInscricaoCreditoDA resolves back
     * through TipoOperacaoCredito.fromValue.
     */
    private Long idTipoOperacaoCredito;
    private Long idTipoNaturezaCredito;
    /**
     * Filled from the entity's credit type value widened with Long.valueOf, and narrowed back with
     * intValue when rebuilding, so codes must fit in an int.
     */
    private Long idTipoCredito;
    private Long nrAnoBase;
    private Long cdControleLeiAto;
    private LocalDate dtInscricao;
    private BigDecimal vlInscricao;
    private Long nrAnoInscricao;
    /**
     * A non-blank message marks the record as failed for hasError; null, empty or whitespace-only
     * text counts as no error.
     */
    private String mensagemErro;
    /**
     * Copied from the entity's getHasErros in from, independently of mensagemErro, so hasError can
     * return false while this flag is true.
     */
    private boolean erroImportacaoSimAm;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.INSCRICAO_CREDITO_DIVIDA_ATIVA;
    }

    @Override
    public Boolean hasError() {
        // For example, a message of "  " gives false here, the same as null.
        return StringUtils.isNotBlank(mensagemErro);
    }

    /**
     * Builds a fresh DTO and never sets mensagemErro, so a DTO built here reports no error through
     * hasError until a message is assigned.
     */
    public static InscricaoCreditoDividaAtivaMaDTO from(InscricaoCreditoDividaAtiva inscricaoCreditoDividaAtiva) {
        InscricaoCreditoDividaAtivaMaDTO inscricaoCreditoDividaAtivaMaDTO = new InscricaoCreditoDividaAtivaMaDTO();
        inscricaoCreditoDividaAtivaMaDTO.setId(inscricaoCreditoDividaAtiva.getId());
        inscricaoCreditoDividaAtivaMaDTO.setNrCredito(inscricaoCreditoDividaAtiva.getNrCredito());
        inscricaoCreditoDividaAtivaMaDTO.setNrAnoCredito(inscricaoCreditoDividaAtiva.getNrAnoCredito());
        inscricaoCreditoDividaAtivaMaDTO.setNrDivida(inscricaoCreditoDividaAtiva.getNrDivida());
        inscricaoCreditoDividaAtivaMaDTO.setNrAnoDivida(inscricaoCreditoDividaAtiva.getNrAnoDivida());
        // Nature and credit type are optional on the entity; when either is absent, its id stays
        // null in the DTO.
        if (!Objects.isNull(inscricaoCreditoDividaAtiva.getTipoNaturezaCredito())) {
            inscricaoCreditoDividaAtivaMaDTO.setIdTipoNaturezaCredito(inscricaoCreditoDividaAtiva.getTipoNaturezaCredito().getCodigo());
        }
        if (!Objects.isNull(inscricaoCreditoDividaAtiva.getTipoCredito())) {
            inscricaoCreditoDividaAtivaMaDTO.setIdTipoCredito(Long.valueOf(inscricaoCreditoDividaAtiva.getTipoCredito().getValue()));
        }
        // The operation type is read without a null check, so the entity must carry one.
        inscricaoCreditoDividaAtivaMaDTO.setIdTipoOperacaoCredito(inscricaoCreditoDividaAtiva.getTipoOperacaoCredito().getCodigo());
        inscricaoCreditoDividaAtivaMaDTO.setNrAnoBase(inscricaoCreditoDividaAtiva.getNrAnoBase());
        inscricaoCreditoDividaAtivaMaDTO.setDtInscricao(inscricaoCreditoDividaAtiva.getDataInscricao());
        inscricaoCreditoDividaAtivaMaDTO.setVlInscricao(inscricaoCreditoDividaAtiva.getValorInscricao());
        inscricaoCreditoDividaAtivaMaDTO.setCdControleLeiAto(inscricaoCreditoDividaAtiva.getCdControleLeiAto());
        inscricaoCreditoDividaAtivaMaDTO.setNrAnoInscricao(inscricaoCreditoDividaAtiva.getNrAnoInscricao());
        inscricaoCreditoDividaAtivaMaDTO.setErroImportacaoSimAm(inscricaoCreditoDividaAtiva.getHasErros());

        return inscricaoCreditoDividaAtivaMaDTO;
    }

    /**
     * Builds a new entity on each call, copying the id and both number/year pairs unchanged and
     * resolving each type code back through its fromValue lookup.
     */
    public InscricaoCreditoDividaAtiva toInscricaoCreditoDA() {
        InscricaoCreditoDividaAtiva inscricaoCreditoDividaAtiva = new InscricaoCreditoDividaAtiva();
        inscricaoCreditoDividaAtiva.setId(this.getId());
        inscricaoCreditoDividaAtiva.setNrCredito(this.getNrCredito());
        inscricaoCreditoDividaAtiva.setNrAnoCredito(this.getNrAnoCredito());
        inscricaoCreditoDividaAtiva.setNrDivida(this.getNrDivida());
        inscricaoCreditoDividaAtiva.setNrAnoDivida(this.getNrAnoDivida());
        inscricaoCreditoDividaAtiva.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(this.getIdTipoNaturezaCredito()));
        // A null idTipoCredito leaves the credit type null, matching what from() produces for an
        // entity without a credit type.
        inscricaoCreditoDividaAtiva.setTipoCredito(Objects.isNull(this.getIdTipoCredito()) ? null : ClassificacaoTipoTributo.fromValue(this.getIdTipoCredito().intValue()));
        inscricaoCreditoDividaAtiva.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(this.getIdTipoOperacaoCredito()));
        inscricaoCreditoDividaAtiva.setDataInscricao(this.getDtInscricao());
        inscricaoCreditoDividaAtiva.setNrAnoBase(this.getNrAnoBase());
        inscricaoCreditoDividaAtiva.setValorInscricao(this.getVlInscricao());
        inscricaoCreditoDividaAtiva.setCdControleLeiAto(this.getCdControleLeiAto());
        inscricaoCreditoDividaAtiva.setNrAnoInscricao(this.getNrAnoInscricao());

        return inscricaoCreditoDividaAtiva;
    }
}
