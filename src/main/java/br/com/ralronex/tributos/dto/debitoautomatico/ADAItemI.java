/*
 * Describes one fixed-width record as columns 1 to 150, with each String field tied by FieldConfig
 * to a min–max range that abuts its neighbours; Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;
import br.com.ralronex.tributos.util.FieldItem;

import lombok.Data;

@Data
public class ADAItemI implements FieldItem {

    @FieldConfig(min=1,max=1)
    private String codigoRegistro;

    @FieldConfig(min=2,max=26)
    private String identificacaoClienteEmpresa;

    @FieldConfig(min=27,max=27)
    private String identificacaoContribuinte;

    @FieldConfig(min=28,max=41)
    private String cnpjCpf;

    @FieldConfig(min=42,max=81)
    private String nomeContribuinte;

    @FieldConfig(min=82,max=111)
    private String cidadeContribuinte;

    @FieldConfig(min=112,max=113)
    private String estadoContribuinte;

    /**
     * Takes columns 114 to 150 so the mapped ranges reach column 150 without a gap.
     */
    @FieldConfig(min=114, max=150)
    private String reservado;

}
