package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class IncluirPessoaResponseDTO {
    // Atributos do response do client request
    private Long pessoa;
    private Long cadastroGeral;
    private Long tipoCadastro;
    // A notacao abaixo permite que o json seja desserializado corretamente
    // a partir da chave "IDCadastroGeralISS"
    @JsonProperty("IDCadastroGeralISS")
    private Long idCadastroGeralISS;

}
