/*
 * Flattens a persisted AtualizacaoDireta into a response object: the static factory of copies
 * scalar fields one by one and pulls the registration type and number from the linked installment
 * agreement, while Lombok's @Data supplies the accessors used for serialization.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDireta;
import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDiretaDebito;
import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDiretaItem;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class AtualizacaoDiretaResponseDTO {

    private Long id;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long numeroContrato;
    private Long anoContrato;
    private Long parcelaInicial;
    private Long parcelaFinal;
    private Boolean atualizado;
    private String receita;
    private Double percentual;
    private String situacaoLegal;
    private Boolean estornado;
    private String usuarioEstorno;
    private LocalDate dataEstorno;
    private List<AtualizacaoDiretaDebito> debitos;
    private List<AtualizacaoDiretaItem> atualizacaoDiretaItens;

    public static AtualizacaoDiretaResponseDTO of(AtualizacaoDireta atualizacaoDireta){

        AtualizacaoDiretaResponseDTO dto = new AtualizacaoDiretaResponseDTO();
        dto.setId(atualizacaoDireta.getId());
        // Walks parcelamento, then its cadastroGeral, then the type enum's value; a null anywhere
        // in this chain throws NullPointerException, so the entity must be linked to an agreement
        // with a registration.
        dto.setTipoCadastro(atualizacaoDireta.getParcelamento().getCadastroGeral().getTipoCadastro().getValue());
        dto.setCadastroGeral(atualizacaoDireta.getParcelamento().getCadastroGeral().getCadastroGeral());
        dto.setNumeroContrato(atualizacaoDireta.getNumeroContrato());
        dto.setAnoContrato(atualizacaoDireta.getAnoContrato());
        dto.setParcelaInicial(atualizacaoDireta.getParcelaInicial());
        dto.setParcelaFinal(atualizacaoDireta.getParcelaFinal());
        dto.setAtualizado(atualizacaoDireta.getAtualizado());
        // The response's receita field takes the entity's tributo value.
        dto.setReceita(atualizacaoDireta.getTributo());
        dto.setPercentual(atualizacaoDireta.getPercentual());
        dto.setEstornado(atualizacaoDireta.getEstornado());
        dto.setUsuarioEstorno(atualizacaoDireta.getUsuarioEstorno());
        dto.setDataEstorno(atualizacaoDireta.getDataEstorno());
        // The Lombok setter stores the same list reference, so the DTO and the entity share one
        // item list.
        dto.setAtualizacaoDiretaItens(atualizacaoDireta.getAtualizacaoDiretaItens());

        return dto;
    }

}
