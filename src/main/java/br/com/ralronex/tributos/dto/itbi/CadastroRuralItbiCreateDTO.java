/*
 * Holds the input for creating a rural property record in an ITBI process. Its Bean Validation
 * constraints apply only when a caller validates the object, and Lombok generates accessors,
 * equals, hashCode and toString over all fields.
 */
package br.com.ralronex.tributos.dto.itbi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CadastroRuralItbiCreateDTO {
    /**
     * Has no constraint, so it may be null or blank.
     */
    private String usuario;

    @Size(max = 200, message = "Nome da propriedade deve ter no máximo 200 caracteres.")
    private String nome;

    @NotBlank(message = "Endereço descrito é obrigatório.")
    @Size(max = 250, message = "Endereço descrito deve ter no máximo 250 caracteres.")
    private String enderecoDescrito;

    @Size(max = 200, message = "Lote deve ter no máximo 200 caracteres.")
    private String lote;

    @Size(max = 20, message = "Código Incra deve ter no máximo 20 caracteres.")
    private String numeroIncra;

    @Size(max = 20, message = "Número do imóvel na Receita deve ter no máximo 20 caracteres.")
    private String numeroImovelReceita;

    @Size(max = 50, message = "Distrito informado deve ter no máximo 50 caracteres.")
    private String distritoInformado;

    @Size(max = 50, message = "Setor informado deve ter no máximo 50 caracteres.")
    private String setorInformado;

    /**
     * Starts at zero, so a DTO built without calling this setter holds zero rather than null;
     * nothing here stops a null or negative value.
     */
    private BigDecimal quantidadeAlqueires = BigDecimal.ZERO;

    private BigDecimal quantidadeHectares = BigDecimal.ZERO;

    private BigDecimal areaTotal = BigDecimal.ZERO;

    @NotEmpty(message = "É necessário informar ao menos um proprietário.")
    private List<ProprietarioItbiDTO> proprietarios = new ArrayList<>();
}
