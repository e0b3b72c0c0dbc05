/*
 * Repository for ITBI segments keyed by a composite id, with one native query that reads the
 * segments of a cadastro together with the construction type recorded for each.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ImobiliarioItbiSegmento;
import br.com.ralronex.tributos.domain.ImobiliarioItbiSegmentoId;
import br.com.ralronex.tributos.repository.projections.ImobiliarioItbiSegmentoProjection;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ImobiliarioItbiSegmentoRepository
    extends CrudRepository<ImobiliarioItbiSegmento, ImobiliarioItbiSegmentoId> {
	
  /**
   * Segments come from tribImobiliarioSegmento, and the boletim answer is found through the model
   * field identified as 'TIPOCONSTRUCAO' and then described from TribModeloResposta. Every join is
   * outer, so a segment with no answer still appears with null Construcao, and COALESCE keeps
   * segments without a situation while dropping those whose situation has LancaImposto other than
   * 'S'. Rows come ordered by Sequencia.
   */
  @Query (value = " select tis.TipoSegmento, "
  	+ "         tis.AreaConstruida, "
  	+ "         mr.ModeloResposta Construcao, "
  	+ "          mr.DESCRICAO DescricaoConstrucao "
  	+ " from tribImobiliarioSegmento tis "
  	+ " left outer join TribModeloIdentificacao mi "
  	+ "              on mi.Identificacao = 'TIPOCONSTRUCAO' "
  	+ " left outer join TribBoletimImobiliarioSegmento bs "
  	+ "              on bs.TipoCadastro = tis.tipoCadastro and "
  	+ "                 bs.CadastroGeral = tis.CadastroGeral and "
  	+ "                 bs.Sequencia = tis.Sequencia and "
  	+ "                 bs.Modelo = mi.Modelo and "
  	+ "                 bs.ModeloGrupo = mi.ModeloGrupo and "
  	+ "                 bs.ModeloCampo = mi.ModeloCampo "
  	+ " left outer join TribModeloResposta mr "
  	+ "             on  bs.Modelo = mr.Modelo and "
  	+ "                 bs.ModeloGrupo = mr.ModeloGrupo and "
  	+ "                 bs.ModeloCampo = mr.ModeloCampo and "
  	+ "                 bs.ModeloResposta = mr.ModeloResposta "
  	+ " left outer join TribSituacaoSegmentoImob TSSI "
  	+ "         on TIS.IdSituacaoSegmento = TSSI.IdSituacaoSegmento "
  	+ " where tis.TipoCadastro = :tipoCadastro "
  	+ "   and tis.CadastroGeral = :cadastroGeral "
    + "   and COALESCE(TSSI.LancaImposto, 'S') = 'S' "
  	+ " order by tis.Sequencia ", nativeQuery = true)
  List<ImobiliarioItbiSegmentoProjection> loadSegmentosItbi(
  		@Param("tipoCadastro") Long tipoCadastro, 
  		@Param("cadastroGeral") Long cadastroGeral);
}
