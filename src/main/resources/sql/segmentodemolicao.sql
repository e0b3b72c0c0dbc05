-- Espelho do cadastro imobiliário (dataset SegmentoDemolicao): demolições registradas nos segmentos do imóvel
-- (tribimobiliariosegmentodml), com as áreas anterior e demolida e o documento.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro                AS tipocadastro,
       cg.cadastrogeral               AS cadastrogeral,
       sg.sequencia                   AS sequencia,
       d.datademolicao                AS datademolicao,
       d.areaanterior                 AS areaanterior,
       d.areaanteriorcoberta          AS areaanteriorcoberta,
       d.areaanteriordescoberta       AS areaanteriordescoberta,
       d.areademolicao                AS areademolicao,
       d.areademolicaocoberta         AS areademolicaocoberta,
       d.areademolicaodescoberta      AS areademolicaodescoberta,
       d.tipodocumento                AS tipodocumento,
       td.descricao                   AS descricaotipodocumento,
       d.documento                    AS documento,
       d.exerciciodocumento           AS exerciciodocumento,
       d.usuario                      AS usuario
  FROM tribcadastrogeral cg
  JOIN tribimobiliariosegmento sg
    ON sg.tribcadastroimobiliario_idkey = cg.idkey
  JOIN tribimobiliariosegmentodml d
    ON d.tribimobiliariosegmento_idkey = sg.idkey
  LEFT JOIN tribdocumentotipo td
    ON td.tipodocumento = d.tipodocumento
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY sg.sequencia, d.datademolicao
