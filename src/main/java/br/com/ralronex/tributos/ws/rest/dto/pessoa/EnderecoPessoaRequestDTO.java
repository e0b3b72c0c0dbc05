package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import br.com.ralronex.core.enumerable.common.EnderecoTipo;
import br.com.ralronex.tributos.dto.PessoaDTO;

import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One address of a person sent to the AISE web service: the text of each part and, when known, the AISE codes
 * of city, neighbourhood, street and street type.
 */
@Data
@NoArgsConstructor
public class EnderecoPessoaRequestDTO {

    @JsonFormat(shape = JsonFormat.Shape.STRING)
    private EnderecoTipo tipoEndereco;

    private String tipoLogradouro;

    private String logradouro;

    private String numero;

    private String complemento;

    private String bairro;

    private String cidade;

    private String unidadeFederacao;

    private String cep;

    private Long codigoCidade;

    private Long codigoBairro;

    private Long codigoLogradouro;

    private Long codigoTipoLogradouro;

    /**
     * The residential address given by the person's flattened fields.
     */
    public static EnderecoPessoaRequestDTO from(PessoaDTO pessoaDTO) {
        EnderecoPessoaRequestDTO dto = new EnderecoPessoaRequestDTO();
        dto.setTipoEndereco(EnderecoTipo.RESIDENCIAL);
        dto.setTipoLogradouro(pessoaDTO.getTipoLogradouro());
        dto.setLogradouro(pessoaDTO.getLogradouro());
        dto.setNumero(pessoaDTO.getNumero());
        dto.setComplemento(pessoaDTO.getComplemento());
        dto.setBairro(pessoaDTO.getBairro());
        dto.setCidade(pessoaDTO.getCidade());
        dto.setUnidadeFederacao(pessoaDTO.getUf());
        dto.setCep(pessoaDTO.getCep());
        dto.setCodigoCidade(pessoaDTO.getCodigoCidadeAise());
        dto.setCodigoBairro(pessoaDTO.getCodigoBairroAise());
        dto.setCodigoLogradouro(pessoaDTO.getCodigoLogradouroAise());
        dto.setCodigoTipoLogradouro(pessoaDTO.getCodigoTipoLogradouroAise());
        return dto;
    }

}
