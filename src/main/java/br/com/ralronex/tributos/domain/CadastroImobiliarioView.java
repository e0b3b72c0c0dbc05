/*
 * Read-only Hibernate entity over a subselect of four columns from tribcadastroimobiliario.
 * @Immutable means changes are never flushed. Rows that share a tribcadastrogeral_idkey map to one
 * instance in a persistence context.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;

@Entity
@Immutable
@Subselect(
    "SELECT tipocadastro, cadastrogeral, tribcadastrogeral_idkey, inscricaocadastral\n"
        + "from tribcadastroimobiliario\n")
public class CadastroImobiliarioView {

  @Column(name = "tipocadastro")
  private Long tipoCadastro;

  @Column(name = "cadastrogeral")
  private Long cadastroGeral;

  @Id
  @Column(name = "tribcadastrogeral_idkey")
  private Long tribCadastroGeralIdKey;

  @Column(name = "inscricaocadastral")
  private String inscricaoCadastral;

}
