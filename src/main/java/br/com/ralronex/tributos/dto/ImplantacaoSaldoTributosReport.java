/*
 * Builds one report line from a grouped row by converting its credit-type id to int and looking it
 * up in ClassificacaoTipoTributo for the code and description, and copying the row's value
 * unchanged.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeGroupedDTO;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ImplantacaoSaldoTributosReport implements DatasetRecord {

    private Integer classificacaoReceita;

    private String descricao;

    private BigDecimal valor;

    public ImplantacaoSaldoTributosReport(ImplantacaoSaldoContabilidadeGroupedDTO receita){
        // intValue keeps only the low 32 bits of the Long id.
        this.classificacaoReceita = ClassificacaoTipoTributo.fromValue(receita.getIdTipoCredito().intValue()).getValue();
        this.descricao = ClassificacaoTipoTributo.fromValue(receita.getIdTipoCredito().intValue()).getDescricao();
        this.valor = receita.getValor();
    }

}
