/*
 * Holds a standalone registration request and turns it into a PessoaDTO. Bean Validation marks the
 * document, name and main address fields as required, while number, complement, postal code, email
 * and phone may be absent. The conversion copies each field unchanged and works out the person
 * type from the document.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.core.utils.CpfCnpjUtils;
import br.com.ralronex.tributos.dto.PessoaDTO;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class IncluirCadastroAvulsoBranefRequestDTO {

    @NotBlank
    private String cnpjCpf;

    @NotBlank
    private String nome;

    private String nomeFantasia;

    @NotBlank
    private String logradouro;

    private String numero;

    private String complemento;

    @NotBlank
    private String bairro;

    @NotBlank
    private String cidade;

    @NotBlank
    private String uf;

    private String cep;

    private String email;

    private String celular;

    /**
     * Validation annotations take effect only where a validator is run on this object; this method
     * checks nothing, so blank or null fields pass through as they are.
     */
    public PessoaDTO toPessoaDTO() {
        return PessoaDTO.builder()
                        .cnpjCpf(cnpjCpf)
                        .tipoPessoa(inferirTipoPessoa(cnpjCpf))
                        .nome(nome)
                        .nomeFantasia(nomeFantasia)
                        .logradouro(logradouro)
                        .numero(numero)
                        .complemento(complemento)
                        .bairro(bairro)
                        .cidade(cidade)
                        .uf(uf)
                        .cep(cep)
                        .email(email)
                        .celular(celular)
                        .build();
    }

    // "J" for a valid CNPJ (legal entity), otherwise "F" (natural person)
    private static String inferirTipoPessoa(final String cnpjCpf) {
        // Only the normalized form is tested, and any value that fails the CNPJ check, a malformed
        // CNPJ included, is typed "F".
        final String normalizado = CpfCnpjUtils.normalizeAlphaNumeric(cnpjCpf);
        return CpfCnpjUtils.isValidCnpj(normalizado) ? "J" : "F";
    }

}
