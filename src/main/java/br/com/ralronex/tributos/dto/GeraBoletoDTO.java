/*
 * Holds the parameters of a boleto generation request. Bean Validation checks tipoBoleto,
 * origemEmissao and debitos, and Lombok generates the accessors. Any field a caller leaves unset
 * keeps the default assigned in its declaration. The static from method builds an instance from a
 * GeraBoletoWebIssDTO.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.time.LocalDate;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class GeraBoletoDTO {

    @NotNull(message = "Tipo boleto é obrigatório")
    private TipoBloqueto tipoBoleto;

    @NotNull(message = "Origem emissão é obrigatório")
    private OrigemEmissao origemEmissao;

    @Size(min = 1, message = "Informe ao menos um débito")
    private List<DebitoParcelaDTO> debitos;

    private String observacao;

    private Long motivoDeducao;

    private Long exercicio;

    private LocalDate dataReferencia;

    /**
     * These Boolean flags start with explicit values, so their getters return TRUE or FALSE, not
     * null, unless a caller sets null.
     */
    private Boolean impressaoCarne = Boolean.FALSE;

    private String usuario;

    private Long pessoa;

    private Boolean somenteConstituidos = Boolean.TRUE;

    private Long anoProcesso;

    private Long numeroProcesso;

    private LocalDate dataVencimento;

    private Boolean regerarCotaUnicaVencida = Boolean.FALSE;

    private Boolean usaExercicioEspecificado = Boolean.FALSE;

    private Boolean porContribuinte = Boolean.FALSE;

    private Boolean emiteBoletoFintel = Boolean.FALSE;

    private ModeloBoleto modeloBoleto;

    /**
     * Starts at 0 rather than null, so reading it without a setter call gives zero.
     */
    private Long codigoModeloBloquetoSemRegistro = 0L;

    private Boolean recalculo = Boolean.FALSE;

    private LocalDate dataVencimentoCalculada;

    private Boolean calcularAcrescimos = Boolean.TRUE;

    private Long formaPagamentoSelecionadaId;

    private Boolean registrarBoleto = Boolean.TRUE;

    private Boolean protesto = Boolean.FALSE;

    private Boolean geraBoletoSemRegistro = Boolean.FALSE;

    /**
     * Copies nine fields from the source. Every other field keeps its declared default, apart from
     * calcularAcrescimos.
     */
    public static GeraBoletoDTO from(GeraBoletoWebIssDTO geraBoletoWebIssDTO){
        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();

        geraBoletoDTO.setTipoBoleto(geraBoletoWebIssDTO.getTipoBoleto());
        geraBoletoDTO.setOrigemEmissao(geraBoletoWebIssDTO.getOrigemEmissao());
        geraBoletoDTO.setDebitos(geraBoletoWebIssDTO.getDebitos());
        geraBoletoDTO.setUsuario(geraBoletoWebIssDTO.getUsuario());
        geraBoletoDTO.setExercicio(geraBoletoWebIssDTO.getExercicio());
        geraBoletoDTO.setModeloBoleto(geraBoletoWebIssDTO.getModeloBoleto());
        geraBoletoDTO.setDataVencimento(geraBoletoWebIssDTO.getDataVencimento());
        geraBoletoDTO.setUsaExercicioEspecificado(geraBoletoWebIssDTO.getUsaExercicioEspecificado());
        geraBoletoDTO.setObservacao(geraBoletoWebIssDTO.getObservacao());
        // Forced to FALSE, overriding the TRUE default, for every instance built by this method.
        geraBoletoDTO.setCalcularAcrescimos(Boolean.FALSE);
        return geraBoletoDTO;
    }

}
