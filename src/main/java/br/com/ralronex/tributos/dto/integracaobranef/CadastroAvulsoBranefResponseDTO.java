/*
 * Builds the reply for an ad hoc registration by merging the identifiers from a
 * person-and-registration creation response with the tax ID and name from the originating request.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaAndCadastroAvulsoResponseDTO;

import lombok.Data;

@Data
public class CadastroAvulsoBranefResponseDTO {

    private Long   idCadastro;
    private Long   cadastroGeral;
    private Long   pessoa;
    private Long   tipoCadastro;
    private String cnpjCpf;
    private String nome;

    public static CadastroAvulsoBranefResponseDTO from(
            IncluirPessoaAndCadastroAvulsoResponseDTO response,
            IncluirCadastroAvulsoBranefRequestDTO request) {

        CadastroAvulsoBranefResponseDTO dto = new CadastroAvulsoBranefResponseDTO();
        dto.setIdCadastro(response.getIdCadastro());
        dto.setCadastroGeral(response.getCadastroGeral());
        dto.setPessoa(response.getPessoa());
        dto.setTipoCadastro(response.getTipoCadastro());
        // The tax ID and name come from the request, not the response, so both arguments must be
        // non-null.
        dto.setCnpjCpf(request.getCnpjCpf());
        dto.setNome(request.getNome());
        return dto;
    }
}
