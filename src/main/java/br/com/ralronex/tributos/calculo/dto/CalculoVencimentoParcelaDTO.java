/*
 * Carries a debt installment due date, with Lombok generating accessors and Bean Validation
 * marking required fields; two factories fill it from a stored entity or from a debt's group
 * installment, and toEntity converts it back.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoVencimentoParcela;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoParcela;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CalculoVencimentoParcelaDTO {

    private Long id;
    @NotNull
    private Long idDivida;
    private String descricaoDivida;
    @NotNull
    private Long parcela;
    @NotNull
    private LocalDate dataVencimento;
    @NotNull
    private Boolean ativo;

    /**
     * entity.getDivida() is dereferenced three times, so the entity must carry a debt. The debt
     * code and description are joined, e.g. "IPTU" and "Imposto" give "IPTU - Imposto"; a null
     * part appears as the text null.
     */
    public static CalculoVencimentoParcelaDTO from(CalculoVencimentoParcela entity) {
        CalculoVencimentoParcelaDTO dto = new CalculoVencimentoParcelaDTO();
        dto.setId(entity.getId());
        dto.setIdDivida(entity.getDivida().getId());
        dto.setDescricaoDivida(entity.getDivida().getDivida() + " - " + entity.getDivida().getDescricao());
        dto.setParcela(entity.getParcela());
        dto.setDataVencimento(entity.getDataVencimento());
        dto.setAtivo(entity.getAtivo());
        return dto;
    }

    /**
     * Builds an unsaved row: id stays null, ativo is always TRUE and the due date comes from the
     * parcela's dataPagamento.
     */
    public static CalculoVencimentoParcelaDTO of(Divida divida, DividaGrupoVencimentoParcela parcela) {
        CalculoVencimentoParcelaDTO dto = new CalculoVencimentoParcelaDTO();
        dto.setIdDivida(divida.getId());
        dto.setDescricaoDivida(divida.getDivida() + " - " + divida.getDescricao());
        dto.setParcela(parcela.getParcela());
        dto.setDataVencimento(parcela.getDataPagamento());
        dto.setAtivo(Boolean.TRUE);
        return dto;
    }

    /**
     * Copies only parcela, dataVencimento and ativo; id and descricaoDivida are dropped, and the
     * debt comes from the argument, not from idDivida.
     */
    public CalculoVencimentoParcela toEntity(Calculo calculo, Divida divida) {
        CalculoVencimentoParcela entity = new CalculoVencimentoParcela();
        entity.setCalculo(calculo);
        entity.setDivida(divida);
        entity.setParcela(parcela);
        entity.setDataVencimento(dataVencimento);
        entity.setAtivo(ativo);
        return entity;
    }

}
