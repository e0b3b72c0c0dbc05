/*
 * Holds the editable fields of a tributo as a mutable bean with Lombok accessors, a no-argument
 * constructor and equality that compares every field.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoInscrito;
import br.com.ralronex.tributos.domain.TipoTributo;
import br.com.ralronex.tributos.enums.SfingeTipoCredito;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UpdateTributoDTO {

    /**
     * Every field is an object type, the Boolean flags included, so any of them may be null when
     * it is left unset.
     */
    private Long id;
    private Long entidade;
    private Long exercicio;
    private String tributo;
    private TipoTributo tipoTributo;
    private SfingeTipoCredito sfingeTipoCredito;
    private String descricao;
    private String apelido;
    private ClassificacaoTributo classificacao;
    private Boolean incideJuros;
    private Boolean incideMulta;
    private Boolean incideCorrecao;
    private TipoInscrito inscrito;
    private Boolean ativa;

}
