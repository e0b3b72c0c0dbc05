/*
 * Converts between the Pessoa entity and a transfer object. On the way out, the main address and
 * contact objects are included next to their sequence numbers. On the way in, only the scalar
 * fields and the sequence numbers are copied, so any enderecoPrincipal or contatoPrincipal set on
 * the DTO is not written to the entity.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;

import lombok.Data;

@Data
public class PessoaDTO {

    private Long id;
    private String nome;
    private String cnpjCpf;
    private Long sequenciaEndereco;
    private Long sequenciaContato;
    private EnderecoPessoa enderecoPrincipal;
    private ContatoPessoa contatoPrincipal;
    private String rg;
    private String inscricaoEstadual;
    private String nomeFantasia;

    public static PessoaDTO from(Pessoa entity) {
        PessoaDTO dto = new PessoaDTO();
        dto.setId(entity.getId());
        dto.setNome(entity.getNome());
        dto.setCnpjCpf(entity.getCnpjCpf());
        dto.setSequenciaEndereco(entity.getSequenciaEndereco());
        dto.setSequenciaContato(entity.getSequenciaContato());
        // The DTO keeps the objects returned by the entity's getters, not converted DTO forms of
        // them.
        dto.setEnderecoPrincipal(entity.getEnderecoPrincipal());
        dto.setContatoPrincipal(entity.getContatoPrincipal());
        dto.setRg(entity.getRg());
        dto.setInscricaoEstadual(entity.getInscricaoEstadual());
        dto.setNomeFantasia(entity.getNomeFantasia());
        return dto;
    }

    /**
     * Each setter receives the DTO's value as it is, so a field that is null on the DTO stays null
     * on the returned Pessoa.
     */
    public Pessoa toEntity() {
        Pessoa pessoa = new Pessoa();
        pessoa.setId(getId());
        pessoa.setNome(getNome());
        pessoa.setCnpjCpf(getCnpjCpf());
        pessoa.setSequenciaEndereco(getSequenciaEndereco());
        pessoa.setSequenciaContato(getSequenciaContato());
        pessoa.setRg(getRg());
        pessoa.setInscricaoEstadual(getInscricaoEstadual());
        pessoa.setNomeFantasia(getNomeFantasia());
        return pessoa;
    }

}
