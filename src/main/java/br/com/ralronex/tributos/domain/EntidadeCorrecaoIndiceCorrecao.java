/*
 * Subclass loaded for rows whose indice discriminator is B.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "B") 
public class EntidadeCorrecaoIndiceCorrecao extends EntidadeCorrecaoIndice {}
