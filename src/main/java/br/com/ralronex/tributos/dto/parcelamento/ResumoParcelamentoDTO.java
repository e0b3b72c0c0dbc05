/*
 * Builds a flat summary of one installment agreement from an AiseParcelamentoDTO. The static from
 * copies the agreement's identifying fields, entry value, remaining-parcel value and entry date
 * one by one. It then fills parcelas with whatever ParcelamentoHandler.agruparPorParcela returns
 * for the source's debitos. Lombok's @Data generates the getters and setters that the copy relies
 * on.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ResumoParcelamentoDTO {

    private Integer entidade;
    private TipoParcelamento tipo;

    private Long idParcelamento;
    private Integer anoContrato;
    private Long numeroContrato;
    private Integer tipoCadastro;
    private Long cadastroGeral;
    private Long requerente;

    private Integer numeroParcela;

    private BigDecimal valorEntrada;
    private BigDecimal valorDemaisParcelas;
    private LocalDate dataEntrada;
    /**
     * Starts as an empty ArrayList so that from can addAll into it through the getter; calling
     * setParcelas later replaces this list outright instead of merging into it.
     */
    private List<ParcelaParcelamentoDTO> parcelas = new ArrayList<>();

    public static ResumoParcelamentoDTO from(AiseParcelamentoDTO parcelamentoDTO) {
        final var resumo = new ResumoParcelamentoDTO();
        resumo.setEntidade(parcelamentoDTO.getEntidade());
        resumo.setTipo(parcelamentoDTO.getTipo());
        resumo.setIdParcelamento(parcelamentoDTO.getIdParcelamento());
        resumo.setAnoContrato(parcelamentoDTO.getAnoContrato());
        resumo.setNumeroContrato(parcelamentoDTO.getNumeroContrato());
        resumo.setTipoCadastro(parcelamentoDTO.getTipoCadastro());
        resumo.setCadastroGeral(parcelamentoDTO.getCadastroGeral());
        resumo.setRequerente(parcelamentoDTO.getRequerente());
        resumo.setNumeroParcela(parcelamentoDTO.getNumeroParcela());
        resumo.setValorEntrada(parcelamentoDTO.getValorEntrada());
        resumo.setValorDemaisParcelas(parcelamentoDTO.getValorDemaisParcelas());
        resumo.setDataEntrada(parcelamentoDTO.getDataEntrada());

        // Appends into the list created by the field initialiser. A null result from the handler
        // would make ArrayList.addAll throw NullPointerException.
        resumo.getParcelas().addAll(ParcelamentoHandler.agruparPorParcela(parcelamentoDTO.getDebitos()));

        return resumo;
    }

}
