package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ProfissionalProfissao;
import br.com.ralronex.tributos.repository.projections.CadastroGeralResponsavelProjection;

import java.util.stream.Stream;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Profession records of people, plus the responsible-party lookup used by CRC holders.
 */
@Repository
public interface ProfissionalProfissaoRepository extends CrudRepository<ProfissionalProfissao, Long> {

  /**
   * Links a person holding a card abbreviated 'CRC' to non-excluded cadastros through
   * TRIBMOBILIARIOPROFISSIONAL. The CNPJ_CPF must match exactly as passed. tipoVinculo is always
   * 'CT', cast to VARCHAR(2) for the projection. The returned Stream must be consumed inside a
   * transaction and then closed.
   */
  @Query(value = "SELECT "
      + "    CG.CADASTROGERAL as cadastroGeral, "
      + "    CG.IDCADASTROGERALISS as idCadastroGeralIss, "
      + "    P.PESSOA as pessoa, "
      + "    CG.TIPOCADASTRO as tipoCadastro, "
      + "    CAST('CT' AS VARCHAR(2)) AS tipoVinculo "
      + "FROM "
      + "    PESSOA P "
      + "JOIN PROFISSIONALPROFISSAO PP ON "
      + "    P.PESSOA = PP.PESSOA "
      + "JOIN CARTEIRAPROFISSIONAL CP ON "
      + "    CP.CARTEIRAPROFISSIONAL = PP.CARTEIRAPROFISSIONAL "
      + "    AND CP.ABREVIACAO = 'CRC' "
      + "JOIN TRIBMOBILIARIOPROFISSIONAL MP ON "
      + "    PP.PESSOA = MP.PESSOA "
      + "JOIN TRIBCADASTROGERAL CG ON "
      + "    MP.TIPOCADASTRO = CG.TIPOCADASTRO "
      + "    AND MP.CADASTROGERAL = CG.CADASTROGERAL "
      + "WHERE "
      + "    P.CNPJ_CPF = ?1 "
      + "    AND CG.EXCLUSAOLOGICA = 'N' " , nativeQuery = true)
  Stream<CadastroGeralResponsavelProjection> findResponsavel(String cnpjCpf);

  /**
   * Verifica se a pessoa possui uma carteira profissional válida.
   * 
   * Uma carteira é considerada válida quando:
   * - Está marcada como principal
   * - Não está inativa
   * - O número da carteira não é null nem vazio
   * 
   * @param pessoaId ID da pessoa a ser verificada
   * @return true se a pessoa possui uma carteira profissional válida, false caso contrário
   */
  @Query("SELECT CASE WHEN COUNT(pp) > 0 THEN true ELSE false END FROM ProfissionalProfissao pp " +
         "WHERE pp.profissional.id.pessoa.id = :pessoa " +
         "AND pp.principal = true " +
         "AND pp.ativo = true " +
         "AND pp.numeroCarteiraProfissional IS NOT NULL " +
         "AND pp.numeroCarteiraProfissional <> ''")
  boolean possuiCarteiraProfissional(@Param("pessoa") Long pessoaId);
}
