/*
 * Holds one address as a mutable bean. Lombok makes every field private and generates a no-arg
 * constructor, getters, setters, equals, hashCode and toString, so callers fill it one field at a
 * time.
 */
package br.com.ralronex.tributos.dto.cadastrorural;

import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.LoteamentoDTO;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults( level = AccessLevel.PRIVATE )
@Data
@NoArgsConstructor
public class CadastroRuralEnderecoDTO {
    Long id;
    TipoCadastro tipoCadastro;
    Long cadastroGeral;
    LoteamentoDTO loteamento;
    BairroDTO bairro;
    String cep;
    String complemento;
    LogradouroDTO logradouro;
    Cidade cidade;
    /**
     * The number is kept as text, so it is stored exactly as given, not parsed.
     */
    String numero;
}
