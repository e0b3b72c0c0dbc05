/*
 * JPQL queries that read answers to dynamic fields for each kind of owner: terreno, segmento,
 * logradouro, avulso, mobiliario and rural, plus in-memory variants for terreno and segmento. Most
 * queries start from GrupoCampo with a literal funcionalidade, follow the group's campos, and join
 * the owner's answer entity on the field id and the owner's id. They wrap field, group and answer
 * in RespostaDTO. Which join is used decides whether unanswered fields appear. The FilterByCampo
 * queries return the answer entities themselves for one field.
 */
package br.com.ralronex.tributos.repository.camposdinamicos;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface RespostaRepository extends CrudRepository<Resposta, Long> {


  /**
   * The owner condition sits in the left join's on clause, not in the where clause. So every
   * active TERRENO field appears once, with a null answer when this cadastroImobiliario has not
   * answered it.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rt) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno rt on c.id = rt.campo.id and rt.cadastroImobiliario.id = :referencia "
      + " where gc.funcionalidade = 'TERRENO' "
      + " and c.ativo = true")
  List<RespostaDTO> getRespostasFromTerreno(@Param("referencia") Long referencia);

  /**
   * Same shape as getRespostasFromTerreno, but reads RespostaTerrenoMemoria and matches the owner
   * on cadastroGeral.idKey.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rt) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.memoria.RespostaTerrenoMemoria rt on c.id = rt.campo.id and rt.cadastroGeral.idKey = :referencia "
      + " where gc.funcionalidade = 'TERRENO' "
      + " and c.ativo = true")
  List<RespostaDTO> getRespostasMemoriaFromTerreno(@Param("referencia") Long referencia);


  /**
   * Although the join is a left join, the where condition on rt.campo.id drops the rows where rt
   * is null. Only existing answers of this cadastroImobiliario for that one field come back.
   * Active and inactive fields are both included.
   */
  @Query(" select rt "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno rt on c.id = rt.campo.id and rt.cadastroImobiliario.id = :referencia "
      + " where gc.funcionalidade = 'TERRENO' "
      + " and rt.campo.id = :idCampoDinamico ")
  List<RespostaTerreno> getRespostasTerrenoFilterByCampo(@Param("referencia") Long referencia,
      @Param("idCampoDinamico") Long idCampoDinamico);

  /**
   * Left join with the owner id in the on clause: every active SEGMENTO field appears once, with a
   * null answer when this segmento has none.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rs) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento rs on c.id = rs.campo.id and rs.segmento.id = :referencia "
      + " where gc.funcionalidade = 'SEGMENTO' "
      + " and c.ativo = true")
  List<RespostaDTO> getRespostasFromSegmento(@Param("referencia") Long referencia);

  /**
   * In-memory variant that matches the segmento through the nested path segmento.id.idKey.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rs) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.memoria.RespostaSegmentoMemoria rs on c.id = rs.campo.id and rs.segmento.id.idKey = :referencia "
      + " where gc.funcionalidade = 'SEGMENTO' "
      + " and c.ativo = true")
  List<RespostaDTO> getRespostasMemoriaFromSegmento(@Param("referencia") Long referencia);

  /**
   * The where condition on rs.campo.id removes rows without an answer, so only this segmento's
   * answers to the given field are returned. The ativo flag is not checked.
   */
  @Query(" select rs "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento rs on c.id = rs.campo.id and rs.segmento.id = :referencia "
      + " where gc.funcionalidade = 'SEGMENTO' "
      + " and rs.campo.id = :idCampoDinamico ")
  List<RespostaSegmento> getRespostasSegmentoFiterByCampo(@Param("referencia") Long referencia,
      @Param("idCampoDinamico") Long idCampoDinamico);

  /**
   * Reads this segmento's answers directly, without going through groups. It applies no
   * funcionalidade or ativo filter.
   */
  @Query(" select rs "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento rs "
      + " where rs.segmento.id = :referencia ")
  List<RespostaSegmento> getRespostasSegmento(@Param("referencia") Long referencia);

  /**
   * Every active LOGRADOURO field, paired with this logradouroTestada's answer, or with null when
   * it has none.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rl) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaLogradouro rl on c.id = rl.campo.id and rl.logradouroTestada.id = :referencia "
      + " where gc.funcionalidade = 'LOGRADOURO' "
      + " and c.ativo = true")
  List<RespostaDTO> getRespostasFromLogradouro(@Param("referencia") Long referencia);


  /**
   * Every active AVULSO field, paired with the answer whose cadastroGeral matches the given id, or
   * with null.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, ra) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaAvulso ra on c.id = ra.campo.id and ra.cadastroGeral.id = :referencia "
      + " where gc.funcionalidade = 'AVULSO' "
      + " and c.ativo = true")
  List<RespostaDTO> getRespostasFromAvulso(@Param("referencia") Long referencia);

  /**
   * Every active MOBILIARIO field, paired with this cadastroMobiliario's answer, or with null.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rm) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario rm on c.id = rm.campo.id and rm.cadastroMobiliario.id = :referencia "
      + " where gc.funcionalidade = 'MOBILIARIO' "
      + " and c.ativo = true")
  List<RespostaDTO> getRespostasFromMobiliario(@Param("referencia") Long referencia);

  /**
   * The where condition on rm.campo.id keeps only this cadastroMobiliario's answers to the given
   * field. Inactive fields are included.
   */
  @Query(" select rm "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario rm on c.id = rm.campo.id and rm.cadastroMobiliario.id = :referencia "
      + " where gc.funcionalidade = 'MOBILIARIO' "
      + " and rm.campo.id = :idCampoDinamico ")
  List<RespostaMobiliario> getRespostasMobiliarioFilterByCampo(@Param("referencia") Long referencia,
      @Param("idCampoDinamico") Long idCampoDinamico);

  /**
   * Every active RURAL field, paired with this cadastroRural's answer, or with null.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rr) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.RespostaRural rr on c.id = rr.campo.id and rr.cadastroRural.id = :referencia "
      + " where gc.funcionalidade = 'RURAL' "
      + " and c.ativo = true")
  List<RespostaDTO> getRespostasFromRural(@Param("referencia") Long referencia);

  /**
   * The inner join keeps only fields this cadastroImobiliario has answered. Without the ativo
   * condition, answers to inactive fields are returned too.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rt) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  inner join br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno rt on c.id = rt.campo.id and rt.cadastroImobiliario.id = :referencia "
      + " where gc.funcionalidade = 'TERRENO' ")
  List<RespostaDTO> getRespostasFromTerrenoOnlyAnswered(@Param("referencia") Long referencia);

  /**
   * Answered SEGMENTO fields only, including inactive ones, because of the inner join and the
   * absence of an ativo filter.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rs) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  inner join br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento rs on c.id = rs.campo.id and rs.segmento.id = :referencia "
      + " where gc.funcionalidade = 'SEGMENTO' ")
  List<RespostaDTO> getRespostasFromSegmentoOnlyAnswered(@Param("referencia") Long referencia);

  /**
   * Answered LOGRADOURO fields only, with no ativo filter.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, rl) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  inner join br.com.ralronex.tributos.domain.camposdinamicos.RespostaLogradouro rl on c.id = rl.campo.id and rl.logradouroTestada.id = :referencia "
      + " where gc.funcionalidade = 'LOGRADOURO' ")
  List<RespostaDTO> getRespostasFromLogradouroOnlyAnswered(@Param("referencia") Long referencia);

  /**
   * The third RespostaDTO argument is an Alternativa, not an answer. It is null when idAlternativa
   * does not belong to the field with this identificador. Because the return type is a single
   * object, a match of more than one row makes the call fail.
   */
  @Query(" select new br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO(c, gc, a) "
      + " from br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo gc "
      + " inner join gc.campos c "
      + "  left join br.com.ralronex.tributos.domain.camposdinamicos.Alternativa a on a.campo.id = c.id and a.id = :idAlternativa "
      + " where gc.funcionalidade = 'SEGMENTO' "
      + " and c.identificador = :identificador "
      + " and c.ativo = true")
  RespostaDTO getRespostaSegmentoByIdentificadorAndIdAlternativa(@Param("identificador") String identificador,
      @Param("idAlternativa") Long idAlternativa);

}
