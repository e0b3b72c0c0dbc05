/*
 * Carries one property registration's address between layers: its id, type and general
 * registration number, plus subdivision, neighborhood, street and city with postal code, number
 * and complement. Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.dto.LogradouroDTO;

import lombok.Data;

@Data
public class CadastroImobiliarioEnderecoDTO {
    private Long id;
    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;
    private LoteamentoDTO loteamento;
    private BairroDTO bairro;
    private String cep;
    private String complemento;
    private LogradouroDTO logradouro;
    private Cidade cidade;
    private String numero;
    
}
