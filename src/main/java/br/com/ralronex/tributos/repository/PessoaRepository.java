/*
 * Finds people by document, by unique id, by a comunicado entry, or by a document and SGO release
 * code pair.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Pessoa;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PessoaRepository extends CrudRepository<Pessoa, Long> {

  /**
   * Returns a list because the same CNPJ/CPF can belong to several rows. The inativo argument
   * narrows them by status.
   */
  List<Pessoa> findByCnpjCpfAndInativo(String cnpjCpf, Boolean inativo);

  List<Pessoa> findByCnpjCpf(String cnpjCpf);

  /**
   * Returns an empty Optional when the idUnico is absent, and Spring Data throws if more than one
   * matches.
   */
  Optional<Pessoa> findByIdUnico(Long idUnico);

  /**
   * Walks the composite id of ComunicadoCadastro: the comunicado's entity, year and id, plus the
   * entry's sequencia. It returns that entry's pessoa, or null when there is none.
   */
  @Query("select cc.pessoa "
      + "from ComunicadoCadastro cc "
      + "where cc.id.comunicado.id.entidade = :entidade "
      + "and cc.id.comunicado.id.exercicio = :exercicio "
      + "and cc.id.comunicado.id.idComunicado = :idcomunicado "
      + "and cc.id.sequencia = :sequencia ")
  Pessoa findPessoaByComunicadoCadastro(@Param("entidade") Long entidade,
                                        @Param("exercicio") Long exercicio,
                                        @Param("idcomunicado") Long idcomunicado,
                                        @Param("sequencia") Long sequencia);

  /**
   * Derived exists query. It is true only when one row has both the given CNPJ/CPF and release
   * code.
   */
  Boolean existsByCnpjCpfAndCodigoLiberacaoSgo(@Param("cnpjCpf") String cnpjCpf, @Param("codigoLiberacaoSgo") String codigoLiberacaoSgo);
}
