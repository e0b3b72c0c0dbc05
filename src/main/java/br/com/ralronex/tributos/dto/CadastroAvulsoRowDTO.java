/*
 * Flattens a CadastroGeral entity into a mutable row object holding its id, its cadastroGeral
 * number, the linked person's CPF/CNPJ, RG and names, and a formatted address. Lombok generates
 * the accessors, equality and the public no-arg constructor that the static factory relies on.
 */
package br.com.ralronex.tributos.dto;

import static lombok.AccessLevel.PRIVATE;
import static lombok.AccessLevel.PUBLIC;

import br.com.ralronex.tributos.domain.CadastroGeral;

import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = PRIVATE)
@NoArgsConstructor(access = PUBLIC)
public class CadastroAvulsoRowDTO {

    Long idCadastro;
    Long cadastroGeral;
    String cnpjCpf;
    String rg;
    String pessoaNome;
    String pessoaNomeFantasia;
    String enderecoCompleto;

    public static CadastroAvulsoRowDTO from(CadastroGeral cadastroGeral) {
        var dto = new CadastroAvulsoRowDTO();
        dto.setIdCadastro(cadastroGeral.getId());
        dto.setCadastroGeral(cadastroGeral.getCadastroGeral());
        // A missing person leaves all four person fields null instead of throwing.
        Optional.ofNullable(cadastroGeral.getPessoa())
                .ifPresent(pessoa -> {
                    dto.setCnpjCpf(pessoa.getCnpjCpf());
                    dto.setRg(pessoa.getRg());
                    dto.setPessoaNome(pessoa.getNome());
                    dto.setPessoaNomeFantasia(pessoa.getNomeFantasia());
                });
        // The address stays null when the entity returns none.
        Optional.ofNullable(cadastroGeral.getEnderecoFormatado())
                .ifPresent(dto::setEnderecoCompleto);
        return dto;
    }

}
