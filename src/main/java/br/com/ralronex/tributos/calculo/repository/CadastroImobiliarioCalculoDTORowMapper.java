/*
 * Turns one JDBC result row into a CadastroImobiliarioCalculoDTO tree for the tax calculation. The
 * tree has a root holding type, registry and id, an ImobiliarioDTO with the property and
 * general-registry fields, and three child records for segment, frontage and generic frontage.
 * Columns are told apart by prefix (ci_, cg_, sit_, av_, it_, itg_, seg_, sitseg_, tiposeg_, lt_,
 * lte_), and almost every read goes through RowMapperUtils.getvalue with the matching ResultSet
 * getter. The three child records are always created and attached, but each one is filled only
 * when its key column holds a value. The generic-frontage check also decides where the cadastro's
 * principal frontage size and frontage sum come from.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioSegmentoDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioTestadaDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioTestadaGenericaDTO;

import java.sql.ResultSet;
import java.sql.SQLException;

import static br.com.ralronex.tributos.calculo.repository.RowMapperUtils.getvalue;
import static java.util.Objects.nonNull;

/**
 * Row mapper whose mapRow builds the whole DTO tree by hand; it never calls the superclass mapRow,
 * so none of the returned values come from the parent's own mapping logic.
 */
public class CadastroImobiliarioCalculoDTORowMapper extends RalronexBeanPropertyRowMapper<CadastroImobiliarioCalculoDTO> {

    public CadastroImobiliarioCalculoDTORowMapper() {
        // The parent constructor takes the mapped class; the overridden mapRow below still sets
        // every field explicitly.
        super(CadastroImobiliarioCalculoDTO.class);
    }

    @Override
    public CadastroImobiliarioCalculoDTO mapRow(final ResultSet rs, final int rowNumber) throws SQLException {
        final CadastroImobiliarioCalculoDTO root = new CadastroImobiliarioCalculoDTO();
        root.setTipoCadastro(getvalue(rs, "ci_tipocadastro", ResultSet::getLong));
        root.setCadastroGeral(getvalue(rs, "ci_cadastrogeral", ResultSet::getLong));
        // Read with rs.getLong rather than getvalue, so JDBC hands back a primitive long and a SQL
        // NULL arrives here as 0 instead of going through the helper.
        root.setId(rs.getLong("ci_tribcadastrogeral_idkey"));

        final ImobiliarioDTO cadastro = new ImobiliarioDTO();
        cadastro.setId(getvalue(rs, "ci_tribcadastrogeral_idkey", ResultSet::getLong));
        // These labels differ in case from the ones read for the root (ci_tipoCadastro against
        // ci_tipocadastro). JDBC matches column labels without regard to case, so both pairs read
        // the same columns.
        cadastro.setTipocadastro(getvalue(rs, "ci_tipoCadastro", ResultSet::getLong));
        cadastro.setCadastrogeral(getvalue(rs, "ci_cadastroGeral", ResultSet::getLong));
        cadastro.setAreatotalconstruida(getvalue(rs, "ci_areaTotalConstruida", ResultSet::getDouble));
        // Unlike its neighbours this column carries no table prefix, so the query must expose it
        // under exactly this label or the read fails.
        cadastro.setQuantidadeconstrucoes(getvalue(rs, "quantidadeConstrucoes", ResultSet::getLong));
        cadastro.setInscricaocadastral(getvalue(rs, "ci_inscricaoCadastral", ResultSet::getString));
        cadastro.setInscricaocadastralanterior(getvalue(rs, "ci_inscricaoCadastralAnterior", ResultSet::getString));
        cadastro.setQuadra_inscricaocadastral(getvalue(rs, "ci_quadra_inscricaocadastral", ResultSet::getString));
        cadastro.setLote_inscricaocadastral(getvalue(rs, "ci_lote_inscricaocadastral", ResultSet::getString));
        cadastro.setDistrito_inscricaocadastral(getvalue(rs, "ci_distrito_inscricaocadastral", ResultSet::getString));
        cadastro.setSetor_inscricaocadastral(getvalue(rs, "ci_setor_inscricaocadastral", ResultSet::getString));
        cadastro.setUnidade_inscricaocadastral(getvalue(rs, "ci_unidade_inscricaocadastral", ResultSet::getString));
        cadastro.setDistrito_descr(getvalue(rs, "ci_distrito_descr", ResultSet::getString));
        cadastro.setSetor_descr(getvalue(rs, "ci_setor_descr", ResultSet::getString));
        cadastro.setQuadra_descr(getvalue(rs, "ci_quadra_descr", ResultSet::getString));
        cadastro.setLote_descr(getvalue(rs, "ci_lote_descr", ResultSet::getString));
        cadastro.setUnidade_descr(getvalue(rs, "ci_unidade_descr", ResultSet::getString));
        cadastro.setImobiliaria(getvalue(rs, "ci_imobiliaria", ResultSet::getLong));
        cadastro.setCondominio(getvalue(rs, "ci_condominio", ResultSet::getLong));
        cadastro.setAreaterreno_condominio(getvalue(rs, "ci_areaterreno_condominio", ResultSet::getDouble));
        cadastro.setAreaconstruida_condominio(getvalue(rs, "ci_areaconstruida_condominio", ResultSet::getDouble));
        cadastro.setAreaprivativa_condominio(getvalue(rs, "ci_areaprivativa_condominio", ResultSet::getDouble));
        cadastro.setAreacomum_condominio(getvalue(rs, "ci_areacomum_condominio", ResultSet::getDouble));
        cadastro.setLoteamento(getvalue(rs, "ci_loteamento", ResultSet::getLong));
        cadastro.setArealote(getvalue(rs, "ci_arealote", ResultSet::getDouble));
        cadastro.setProfundidademedia(getvalue(rs, "ci_profundidademedia", ResultSet::getDouble));
        cadastro.setAreatotalconstruida(getvalue(rs, "ci_areatotalconstruida", ResultSet::getDouble));
        cadastro.setMatricula(getvalue(rs, "ci_matricula", ResultSet::getString));
        cadastro.setCartorio(getvalue(rs, "ci_cartorio", ResultSet::getString));
        // Dates such as the registration date are kept as the text getString returns for the
        // column, with no parsing here; the same holds for cg_datainclusao and cg_dataalteracao
        // below.
        cadastro.setDatamatricula(getvalue(rs, "ci_datamatricula", ResultSet::getString));
        cadastro.setFacequadra(getvalue(rs, "ci_facequadra", ResultSet::getString));
        cadastro.setAreaunidadeconstruida(getvalue(rs, "ci_areaunidadeconstruida", ResultSet::getDouble));
        cadastro.setAreautillote(getvalue(rs, "ci_areautillote", ResultSet::getDouble));
        cadastro.setAreaprivativa(getvalue(rs, "ci_areaprivativa", ResultSet::getDouble));
        cadastro.setAreacomum(getvalue(rs, "ci_areacomum", ResultSet::getDouble));
        cadastro.setComplementolote(getvalue(rs, "ci_complementolote", ResultSet::getString));
        cadastro.setTipoimovel(getvalue(rs, "ci_tipoimovel", ResultSet::getString));
        cadastro.setTipolote(getvalue(rs, "ci_tipolote", ResultSet::getString));
        cadastro.setQuadricula_inscricaocadastral(getvalue(rs, "ci_quadricula_inscricao", ResultSet::getString));
        cadastro.setNumeroincra(getvalue(rs, "ci_numeroincra", ResultSet::getString));
        cadastro.setSituacaodesapropriado(getvalue(rs, "ci_situacaodesapropriado", ResultSet::getString));
        cadastro.setQuadricula_descri(getvalue(rs, "ci_quadricula_descri", ResultSet::getString));
        cadastro.setAreatotalinscricao(getvalue(rs, "ci_areatotalinscricao", ResultSet::getDouble));
        cadastro.setAnoaliquotaprogressiva(getvalue(rs, "ci_anoaliquotaprogressiva", ResultSet::getLong));
        cadastro.setPercentualbonificacao(getvalue(rs, "ci_percentualbonificacao", ResultSet::getDouble));
        // From here the cg_ columns copy owner, address and correspondence data of the general
        // registry onto the same cadastro object, followed by the sit_ situation codes.
        cadastro.setPessoa(getvalue(rs, "cg_pessoa", ResultSet::getLong));
        cadastro.setLogradouro(getvalue(rs, "cg_logradouro", ResultSet::getLong));
        cadastro.setNumero(getvalue(rs, "cg_numero", ResultSet::getString));
        cadastro.setEnglobado(getvalue(rs, "cg_englobado", ResultSet::getString));
        cadastro.setComplemento(getvalue(rs, "cg_complemento", ResultSet::getString));
        cadastro.setSuspensoemissao(getvalue(rs, "cg_suspensoemissao", ResultSet::getString));
        cadastro.setCidade(getvalue(rs, "cg_cidade", ResultSet::getLong));
        cadastro.setBairro(getvalue(rs, "cg_bairro", ResultSet::getLong));
        cadastro.setCorrespondencialocal(getvalue(rs, "cg_correspondencialocal", ResultSet::getString));
        cadastro.setDatainclusao(getvalue(rs, "cg_datainclusao", ResultSet::getString));
        cadastro.setDataalteracao(getvalue(rs, "cg_dataalteracao", ResultSet::getString));
        cadastro.setCep(getvalue(rs, "cg_cep", ResultSet::getLong));
        cadastro.setTipocadastroanterior(getvalue(rs, "cg_tipocadastroanterior", ResultSet::getLong));
        cadastro.setCadastrogeralanterior(getvalue(rs, "cg_cadastrogeralanterior", ResultSet::getLong));
        cadastro.setEnderecocorrespondencia(getvalue(rs, "cg_enderecocorrespondencia", ResultSet::getString));
        cadastro.setNumerocorrespondencia(getvalue(rs, "cg_numerocorrespondencia", ResultSet::getString));
        cadastro.setComplementocorrespondencia(getvalue(rs, "cg_complementocorrespondencia", ResultSet::getString));
        cadastro.setCidadeufcorrespondencia(getvalue(rs, "cg_cidadeufcorrespondencia", ResultSet::getString));
        cadastro.setCepcorrespondencia(getvalue(rs, "cg_cepcorrespondencia", ResultSet::getString));
        cadastro.setBairrocorrespondencia(getvalue(rs, "cg_bairrocorrespondencia", ResultSet::getString));
        cadastro.setEnderecoentregacarneanual(getvalue(rs, "cg_enderecoentregacarneanual", ResultSet::getString));
        cadastro.setUfcorrespondencia(getvalue(rs, "cg_ufcorrespondencia", ResultSet::getString));
        cadastro.setSituacaoimobiliario(getvalue(rs, "sit_situacaoimobiliario", ResultSet::getLong));
        cadastro.setTiposituacaoimobiliario(getvalue(rs, "sit_tiposituacaoimobiliario", ResultSet::getLong));
        cadastro.setExistecaucao(getvalue(rs, "sit_existecaucao", ResultSet::getLong));
        // Green-area values and the it_ and itg_ frontage aggregates are copied onto the cadastro
        // for every row, whether or not the frontage child records below get filled.
        cadastro.setAreaverde(getvalue(rs, "av_area", ResultSet::getDouble));
        cadastro.setAreaverdenaoconsiderada(getvalue(rs, "av_areanaoconsiderada", ResultSet::getDouble));
        cadastro.setMediatestadas(getvalue(rs, "it_mediavalortestadas", ResultSet::getDouble));
        cadastro.setTamanhomaiortestada(getvalue(rs, "itg_tamanhomaiortestada", ResultSet::getDouble));
        cadastro.setTamanhomenortestada(getvalue(rs, "itg_tamanhomenortestada", ResultSet::getDouble));
        cadastro.setMaiorvalormetrotestada(getvalue(rs, "it_maiorvalormetrotestada", ResultSet::getDouble));
        root.setCadastro(cadastro);

        final ImobiliarioSegmentoDTO segmento = new ImobiliarioSegmentoDTO();
        // getLong gives 0 for SQL NULL, so presence is tested with wasNull. wasNull reports on the
        // last column read, so it must follow this getLong directly, before any getvalue call
        // reads another column. For example, a row with seg_id NULL leaves segmento with nothing
        // set, and none of the seg_, sitseg_ or tiposeg_ columns are read.
        final Long idSegmento = rs.getLong("seg_id");
        if (!rs.wasNull()) {
            segmento.setIdsegmento(idSegmento);
            segmento.setPrincipal(getvalue(rs, "seg_principal", ResultSet::getString));
            segmento.setSequencia(getvalue(rs, "seg_sequencia", ResultSet::getLong));
            segmento.setTiposegmento(getvalue(rs, "seg_tiposegmento", ResultSet::getLong));
            segmento.setAreaconstruida(getvalue(rs, "seg_areaconstruida", ResultSet::getDouble));
            segmento.setAreacoberta(getvalue(rs, "seg_areacoberta", ResultSet::getDouble));
            segmento.setAreadescoberta(getvalue(rs, "seg_areadescoberta", ResultSet::getDouble));
            segmento.setLancaimposto(getvalue(rs, "sitseg_lancaimposto", ResultSet::getString));
            segmento.setSituacaoregular(getvalue(rs, "sitseg_situacaoregular", ResultSet::getString));
            segmento.setDescricaotiposegmento(getvalue(rs, "tiposeg_descricao", ResultSet::getString));
        }
        // Attached even when empty, so an absent segment appears as an object with no fields set,
        // not as null.
        root.setSegmento(segmento);

        final ImobiliarioTestadaDTO testada = new ImobiliarioTestadaDTO();
        // Same pattern as the segment: the 0 from getLong is ignored and wasNull alone decides
        // whether the frontage fields are read.
        final Long idTestada = rs.getLong("lt_idlogradourotestada");
        if (!rs.wasNull()) {
            testada.setIdlogradourotestada(idTestada);
            testada.setDistrito(getvalue(rs, "lt_distrito", ResultSet::getString));
            testada.setSetor(getvalue(rs, "lt_setor", ResultSet::getString));
            testada.setCidade(getvalue(rs, "lt_cidade", ResultSet::getLong));
            testada.setLogradouro(getvalue(rs, "lt_logradouro", ResultSet::getLong));
            testada.setQuadra(getvalue(rs, "lt_quadra", ResultSet::getString));
            testada.setFacequadra(getvalue(rs, "lt_facequadra", ResultSet::getString));
            testada.setLado(getvalue(rs, "lt_lado", ResultSet::getString));
            testada.setQuadraoposta(getvalue(rs, "lt_quadraoposta", ResultSet::getString));
            testada.setQuadricula(getvalue(rs, "lt_quadricula", ResultSet::getString));
            // The lte_ exercise values are read only inside this branch, so when
            // lt_idlogradourotestada is NULL they are skipped whatever they hold.
            testada.setExercicio(getvalue(rs, "lte_exercicio", ResultSet::getLong));
            testada.setLargurarua(getvalue(rs, "lte_largurarua", ResultSet::getDouble));
            testada.setValorterreno(getvalue(rs, "lte_valorterreno", ResultSet::getDouble));
            testada.setValorterrenoitbi(getvalue(rs, "lte_valorterrenoitbi", ResultSet::getDouble));
            testada.setValorterrenooutro(getvalue(rs, "lte_valorterrenooutro", ResultSet::getDouble));
        }
        // Like the segment, the frontage object is attached even when it stays empty.
        root.setTestada(testada);

        final ImobiliarioTestadaGenericaDTO testadaGenerica = new ImobiliarioTestadaGenericaDTO();
        // Unlike the segment and frontage checks, presence is judged by the value getvalue returns
        // rather than by wasNull, so the branch runs whenever the helper yields a non-null code.
        testadaGenerica.setCodigotestadagenerica(getvalue(rs, "itg_codigotestadagenerica", ResultSet::getLong));
        if (nonNull(testadaGenerica.getCodigotestadagenerica())) {
            testadaGenerica.setCidade(getvalue(rs, "itg_cidade", ResultSet::getLong));
            testadaGenerica.setLogradouro(getvalue(rs, "itg_logradouro", ResultSet::getLong));
            testadaGenerica.setTamanho(getvalue(rs, "itg_tamanho", ResultSet::getDouble));
            testadaGenerica.setProfundidade(getvalue(rs, "itg_profundidade", ResultSet::getDouble));
            testadaGenerica.setFace(getvalue(rs, "itg_face", ResultSet::getString));
            testadaGenerica.setValorm2(getvalue(rs, "itg_valorm2", ResultSet::getDouble));
            testadaGenerica.setNumero(getvalue(rs, "itg_numero", ResultSet::getString));


            // With a generic frontage, the principal frontage size and the frontage sum are forced
            // to 0.0 instead of being read. For example, a row with itg_codigotestadagenerica = 5
            // and it_somatestada = 12.0 still ends with somatestada 0.0. The generic sizes remain
            // available in tamanhomaiortestada and tamanhomenortestada, set earlier from the itg_
            // columns.
            cadastro.setTamanhotestadaprincipal(0D);
            cadastro.setSomatestada(0D);
        } else {
            // These two reads run only when no generic frontage code is present. In that case the
            // values come from it_testadaprincipal and it_somatestada.
            cadastro.setTamanhotestadaprincipal(getvalue(rs, "it_testadaprincipal", ResultSet::getDouble));
            cadastro.setSomatestada(getvalue(rs, "it_somatestada", ResultSet::getDouble));
        }
        // Set whether or not a code was found; without one, only the code field is set, holding
        // whatever getvalue returned.
        root.setTestadaGenerica(testadaGenerica);

        // The returned root always carries a cadastro and all three child objects, none of them
        // null, and some of them possibly empty.
        return root;

    }
}
