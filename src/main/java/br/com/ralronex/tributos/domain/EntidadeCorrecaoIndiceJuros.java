/*
 * Subclass loaded for rows whose indice discriminator is J.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "J") 
public class EntidadeCorrecaoIndiceJuros extends EntidadeCorrecaoIndice {}
