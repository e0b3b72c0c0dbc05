/*
 * Lombok bean of one registry person, read from JSON with unknown fields skipped, holding the
 * nested contact, address and bank-account lists.
 */
package br.com.ralronex.unico.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A person (natural or legal) of the Único registry, with contacts, addresses, RG and bank accounts.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PessoaDTO {

    private Long id;

    private String tipoPessoa;

    private String cnpjCpf;

    private String nome;

    private String nomeFantasia;

    private Boolean contribuinte;

    /**
     * Boxed: null when the JSON omits it, which differs from false.
     */
    private Boolean inativo;

    private PessoaRg rg;

    @Builder.Default
    private List<PessoaContatoDTO> contatos = new ArrayList<>();

    @Builder.Default
    private List<PessoaEnderecoDTO> enderecos = new ArrayList<>();

    @Builder.Default
    private List<PessoaBancoDTO> bancosPessoa = new ArrayList<>();
}
