/*
 * Marker interface with no members; implementers gain only Serializable.
 */
package br.com.ralronex.tributos.domain.edicaoemmassa;

import java.io.Serializable;

public interface IEdicaoEmMassa extends Serializable {

}
