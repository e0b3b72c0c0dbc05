/*
 * Flattens a general register record and its linked person into a mobile-facing DTO. Each value is
 * copied only when present, so missing data leaves the matching field null.
 */
package br.com.ralronex.tributos.dto.mobile;

import br.com.ralronex.tributos.domain.CadastroGeral;

import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CadastroGeralMobileDTO {
    private Long cadastroGeral;
    private String cpfCnpj;
    private String razaoSocial;
    private String nomeFantasia;
    private String endereco;
    private String cidadeUf;
    private Long cep;

    /**
     * The record itself must be non-null. When it has no person, cpfCnpj, razaoSocial and
     * nomeFantasia stay null instead of throwing, while the address, city and CEP are still
     * copied.
     */
    public static CadastroGeralMobileDTO from(CadastroGeral cadastroGeral) {
        CadastroGeralMobileDTO dto = new CadastroGeralMobileDTO();
        Optional.ofNullable(cadastroGeral.getCadastroGeral()).ifPresent(dto::setCadastroGeral);
        if(Objects.nonNull(cadastroGeral.getPessoa())) {
            Optional.ofNullable(cadastroGeral.getPessoa().getCnpjCpf()).ifPresent(dto::setCpfCnpj);
            Optional.ofNullable(cadastroGeral.getPessoa().getNome()).ifPresent(dto::setRazaoSocial);
            Optional.ofNullable(cadastroGeral.getPessoa().getNomeFantasia()).ifPresent(dto::setNomeFantasia);
        }
        Optional.ofNullable(cadastroGeral.getEnderecoFormatado()).ifPresent(dto::setEndereco);
        Optional.ofNullable(cadastroGeral.getCidadeFormatada()).ifPresent(dto::setCidadeUf);
        Optional.ofNullable(cadastroGeral.getCep()).ifPresent(dto::setCep);
        return dto;
    }
}
