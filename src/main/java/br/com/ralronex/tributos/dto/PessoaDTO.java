/*
 * Flattens a Pessoa and its principal address into plain fields. from reads the entity graph
 * through null-checked steps, so a person without an address, city, district or street yields a
 * DTO with the matching fields null instead of failing. The builder and all-args constructor serve
 * callers that fill the fields directly.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A person flattened for screens and partner requests: identification, the principal address as text (with
 * the AISE codes of its parts when known) and one contact.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PessoaDTO {

    /**
     * Id of the person, when it already exists.
     */
    private Long pessoa;

    private String cnpjCpf;

    /**
     * TipoPessoa value: "F" or "J".
     */
    private String tipoPessoa;

    private String nome;

    private String nomeFantasia;

    private String tipoLogradouro;

    private String logradouro;

    private String numero;

    private String complemento;

    private String bairro;

    private String cidade;

    private String uf;

    private String cep;

    private Long codigoCidadeAise;

    private Long codigoBairroAise;

    private Long codigoLogradouroAise;

    private Long codigoTipoLogradouroAise;

    private String email;

    private String celular;

    private String activeFormOrigem;

    private Boolean orgaoPublico;

    private Boolean visivelNfse;

    /**
     * Copies the person's identification and principal address; parts that are missing stay null.
     */
    public static PessoaDTO from(Pessoa entity) {
        // Contact and flag fields (email, celular, activeFormOrigem, orgaoPublico, visivelNfse)
        // are not read from the entity and stay null.
        PessoaDTO dto = new PessoaDTO();
        dto.setPessoa(entity.getId());
        dto.setCnpjCpf(entity.getCnpjCpf());
        // Stores the enum's getValue result; a null type leaves tipoPessoa null.
        Optional.ofNullable(entity.getTipoPessoa()).ifPresent(tipo -> dto.setTipoPessoa(tipo.getValue()));
        dto.setNome(entity.getNome());
        dto.setNomeFantasia(entity.getNomeFantasia());
        EnderecoPessoa endereco = entity.getEnderecoPrincipal();
        if (endereco != null) {
            // The AISE codes are the ids of the address entities themselves, set together with
            // their descriptions.
            Optional.ofNullable(endereco.getCidade()).ifPresent(cidade -> {
                dto.setCidade(cidade.getDescricao());
                dto.setUf(cidade.getUnidadeFederacao());
                dto.setCodigoCidadeAise(cidade.getId());
            });
            Optional.ofNullable(endereco.getBairro()).ifPresent(bairro -> {
                dto.setBairro(bairro.getDescricao());
                dto.setCodigoBairroAise(bairro.getId());
            });
            Optional.ofNullable(endereco.getLogradouro()).ifPresent(logradouro -> {
                dto.setLogradouro(logradouro.getDescricao());
                dto.setCodigoLogradouroAise(logradouro.getId());
                // The street type is reached only through the street, so an address without a
                // logradouro has no tipoLogradouro either.
                Optional.ofNullable(logradouro.getTipoLogradouro()).ifPresent(tipo -> {
                    dto.setTipoLogradouro(tipo.getDescricao());
                    dto.setCodigoTipoLogradouroAise(tipo.getId());
                });
            });
            dto.setNumero(endereco.getNumero());
            dto.setComplemento(endereco.getComplemento());
            // The CEP is stored as its toString text, whatever type the entity holds.
            Optional.ofNullable(endereco.getCep()).map(Object::toString).ifPresent(dto::setCep);
        }
        return dto;
    }

}
