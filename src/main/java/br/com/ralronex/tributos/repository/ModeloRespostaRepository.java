/*
 * Looks up answers in a Modelo → grupo → campo → resposta hierarchy, using JPQL inner joins over
 * the mapped collections. One query walks down the chain to find an answer by its position
 * numbers. Three walk up from an answer's id to the model, group or field that holds it. Because
 * every join is inner, an answer not linked all the way up to a model yields null.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Modelo;
import br.com.ralronex.tributos.domain.ModeloCampo;
import br.com.ralronex.tributos.domain.ModeloGrupo;
import br.com.ralronex.tributos.domain.ModeloResposta;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ModeloRespostaRepository extends CrudRepository<ModeloResposta, Long> {

    /**
     * The model is matched by its id, while group, field and answer are matched by their own
     * number columns inside that model. The same numbers under another model never match, because
     * the joins start from the chosen model.
     */
    @Query("select resp from Modelo mod " +
            "inner join mod.modeloGrupos as grupo " +
            "inner join grupo.modeloCampos as campo " +
            "inner join campo.modeloRespostas as resp " +
            "where mod.id = :modelo " +
            "and grupo.modeloGrupo = :modelogrupo " +
            "and campo.modeloCampo = :modelocampo " +
            "and resp.modeloResposta = :modeloresposta")
    ModeloResposta findModeloResposta(@Param("modelo") Long modelo,
                                      @Param("modelogrupo") Long modeloGrupo,
                                      @Param("modelocampo") Long modeloCampo,
                                      @Param("modeloresposta") Long modeloResposta);

    /**
     * The resposta id identifies one path up the chain, so the single-result return holds as long
     * as each answer sits under one field, group and model.
     */
    @Query("select mod from Modelo mod " +
            "inner join mod.modeloGrupos as grupo " +
            "inner join grupo.modeloCampos as campo " +
            "inner join campo.modeloRespostas as resp " +
            "where resp.id = :idkeymodeloresposta")
    Modelo findModelo(@Param("idkeymodeloresposta") Long idModeloResposta);

    @Query("select grupo from Modelo mod " +
            "inner join mod.modeloGrupos as grupo " +
            "inner join grupo.modeloCampos as campo " +
            "inner join campo.modeloRespostas as resp " +
            "where resp.id = :idkeymodeloresposta")
    ModeloGrupo findModeloGrupo(@Param("idkeymodeloresposta") Long idModeloResposta);

    @Query("select campo from Modelo mod " +
            "inner join mod.modeloGrupos as grupo " +
            "inner join grupo.modeloCampos as campo " +
            "inner join campo.modeloRespostas as resp " +
            "where resp.id = :idkeymodeloresposta")
    ModeloCampo findModeloCampo(@Param("idkeymodeloresposta") Long idModeloResposta);
}
