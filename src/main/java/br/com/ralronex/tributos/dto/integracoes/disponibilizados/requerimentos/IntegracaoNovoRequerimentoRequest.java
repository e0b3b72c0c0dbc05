/*
 * Request body for creating a requerimento through an integration, carrying the requerente's
 * identification, address and contact data plus the requerimento type and observations, and
 * exposed as a NovoRequerimentoRequest. The NotNull and Length annotations take effect only when
 * Bean Validation is run on an instance, while the Schema annotations only document the fields for
 * OpenAPI.
 */
package br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos;

import br.com.ralronex.tributos.dto.integracoes.disponibilizados.NovoRequerimentoRequest;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Schema(description = "Dados do requerente e do requerimento para criação integrada")
public class IntegracaoNovoRequerimentoRequest implements NovoRequerimentoRequest {

    /**
     * Boxed Long and not required, so tipoCadastro and cadastroGeral stay null when the caller
     * omits them.
     */
    @Schema(description = "Tipo do cadastro, sendo 1,2,3 ou 9", example = "1", maxLength = 1, requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private Long tipoCadastro;

    @Schema(description = "Número do cadastro", example = "100", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private Long cadastroGeral;

    @Schema(description = "CPF (11 dígitos) ou CNPJ (14 dígitos) do requerente, sem formatação",
            example = "12345678901", maxLength = 14, requiredMode = Schema.RequiredMode.REQUIRED)
    @Length(max = 14)
    @NotNull(message = "O campo cnpjCpf é obrigatório")
    private String cnpjCpf;

    @Schema(description = "Nome completo ou razão social do requerente", example = "João da Silva",
            maxLength = 250, requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo nome é obrigatório")
    @Length(max = 250)
    private String nome;

    @Schema(description = "Tipo do logradouro do endereço (ex: Rua, Avenida, Travessa)", example = "Rua", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo tipoLogradouro é obrigatório")
    private String tipoLogradouro;

    @Schema(description = "Nome do logradouro do endereço", example = "das Flores", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo logradouro é obrigatório")
    private String logradouro;

    @Schema(description = "Bairro do endereço", example = "Centro", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo bairro é obrigatório")
    private String bairro;

    @Schema(description = "Número do imóvel no logradouro", example = "123", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo numero é obrigatório")
    private String numero;

    /**
     * No constraint, so complemento may be null or empty.
     */
    @Schema(description = "Complemento do endereço (apto, sala, bloco etc.)", example = "Apto 42")
    private String complemento;

    @Schema(description = "Nome da cidade do endereço", example = "Maringá", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo cidade é obrigatório")
    private String cidade;

    @Schema(description = "Sigla do estado (UF) do endereço", example = "PR", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo uf é obrigatório")
    private String uf;

    @Schema(description = "CEP do endereço, somente dígitos", example = "87010000", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo cep é obrigatório")
    private String cep;

    @Schema(description = "E-mail do requerente para contato e notificações", example = "joao@email.com", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo email é obrigatório")
    private String email;

    @Schema(description = "Número de celular do requerente com DDD, somente dígitos", example = "44999990000", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "O campo celular é obrigatório")
    private String celular;

    /**
     * Not required and unconstrained, so it can arrive null.
     */
    @Schema(description = "Código do tipo de requerimento cadastrado no sistema", example = "1")
    private String tipoRequerimento;

    /**
     * Starts as an empty ArrayList, so an instance whose observations are never set holds an empty
     * list instead of null, though the generated setter can still replace it, even with null.
     */
    @Schema(description = "Lista de observações adicionais sobre o requerimento",
            example = "[\"Urgente\", \"Retirar pessoalmente\"]")
    private List<String> observacoes = new ArrayList<>();

}
