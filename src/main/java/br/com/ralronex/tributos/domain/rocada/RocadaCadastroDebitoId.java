/*
 * Composite key embedded in a JPA entity, made of six required Long values: the five of
 * RocadaCadastroId plus idDebito. Lombok @Data generates accessors, equals and hashCode over all
 * six fields.
 */
package br.com.ralronex.tributos.domain.rocada;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

@Embeddable
@Data
@ToString
public class RocadaCadastroDebitoId implements Serializable {
    
    @NotNull
    private Long entidade;
    
    @NotNull
    private Long exercicio;
    
    @NotNull
    private Long rocada;
    
    @NotNull
    private Long tipoCadastro;
    
    @NotNull
    private Long cadastroGeral;
    
    @NotNull
    private Long idDebito;
    
}
