/*
 * Extends the E record with fields that fill the 70 to 149 span the parent leaves open, so all 150
 * positions are assigned. Because callSuper is true, equals and hashCode also compare the
 * inherited fields.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ADAItemECaixa extends ADAItemE {

    @FieldConfig(min = 70, max = 129)
    private String usuEmpresa;

    @FieldConfig(min = 130, max = 135, leftPad = true, replace = "0")
    private Long numeroAgendamento;

    @FieldConfig(min = 136, max = 143)
    private String reservado;

    @FieldConfig(min = 144, max = 149, leftPad = true, replace = "0")
    private Long sequencialRegistro;

}
