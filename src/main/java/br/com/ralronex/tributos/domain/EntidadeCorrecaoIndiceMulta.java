/*
 * Subclass loaded for rows whose indice discriminator is M.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "M") 
public class EntidadeCorrecaoIndiceMulta extends EntidadeCorrecaoIndice {}
