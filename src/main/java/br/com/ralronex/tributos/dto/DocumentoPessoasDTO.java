/*
 * Flattens a DocumentoPessoa, its person and that person's main address into one record of plain
 * fields, with Lombok's @Data generating the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DocumentoPessoa;

import java.util.Objects;
import java.util.Optional;

import lombok.Data;

@Data
public class DocumentoPessoasDTO {

    private Long id;
    private String nome;
    private String cpfCnpj;
    private Long idEndereco;
    private Long sequenciaEndereco;
    private String tipoLogradouro;
    private String logradouro;
    private String numero;
    private String bairro;
    private String cidade;
    private String unidadeFederacao;
    private Long cep;
    private Boolean principal;

    /**
     * Expects a non-null documentoPessoa whose pessoa is non-null, since both are read without
     * checks.
     */
    public static DocumentoPessoasDTO from(DocumentoPessoa documentoPessoa) {
        DocumentoPessoasDTO dto = new DocumentoPessoasDTO();
        dto.setId(documentoPessoa.getId());
        dto.setNome(documentoPessoa.getPessoa().getNome());
        dto.setCpfCnpj(documentoPessoa.getPessoa().getCnpjCpf());
        // With no main address, every field from idEndereco to cep stays null.
        Optional.ofNullable(documentoPessoa.getPessoa().getEnderecoPrincipal()).ifPresent(enderecoPessoa -> {
            dto.setIdEndereco(enderecoPessoa.getId());
            dto.setSequenciaEndereco(enderecoPessoa.getCodigo());
            // The street and its type are copied only when a logradouro is linked, while numero
            // and cep are set either way.
            if (Objects.nonNull(enderecoPessoa.getLogradouro())) {
                dto.setTipoLogradouro(enderecoPessoa.getLogradouro().getTipoLogradouroDescricao());
                dto.setLogradouro(enderecoPessoa.getLogradouro().getDescricao());
            }
            dto.setNumero(enderecoPessoa.getNumero());
            dto.setCep(enderecoPessoa.getCep());
            // Bairro, cidade and unidadeFederacao all come from the linked bairro and its cidade,
            // so all three stay null when no bairro is linked.
            if (Objects.nonNull(enderecoPessoa.getBairro())) {
                dto.setBairro(enderecoPessoa.getBairro().getDescricao());
                dto.setCidade(enderecoPessoa.getBairro().getCidade().getDescricao());
                dto.setUnidadeFederacao(enderecoPessoa.getBairro().getCidade().getUnidadeFederacao());
            }

        });
        dto.setPrincipal(documentoPessoa.getPrincipal());
        return dto;
    }
}
