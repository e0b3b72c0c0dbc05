-- Espelho do cadastro imobiliário (dataset Segmento): segmentos (construções) do imóvel, com o tipo e a
-- situação do segmento.
-- Parâmetros: :tipoCadastro e :cadastroGeral (número do cadastro geral).
SELECT cg.tipocadastro          AS tipocadastro,
       cg.cadastrogeral         AS cadastrogeral,
       sg.sequencia             AS sequencia,
       sg.principal             AS principal,
       sg.tiposegmento          AS tiposegmento,
       ts.descricao             AS descricaotiposegmento,
       sg.areaconstruida        AS areaconstruida,
       sg.areacoberta           AS areacoberta,
       sg.areadescoberta        AS areadescoberta,
       ss.descricao             AS situacaosegmento
  FROM tribcadastrogeral cg
  JOIN tribimobiliariosegmento sg
    ON sg.tribcadastroimobiliario_idkey = cg.idkey
  LEFT JOIN tribtiposegmento ts
    ON ts.tiposegmento = sg.tiposegmento
  LEFT JOIN tribsituacaosegmento ss
    ON ss.idsituacaosegmento = sg.idsituacaosegmento
 WHERE cg.tipocadastro = :tipoCadastro
   AND cg.cadastrogeral = :cadastroGeral
 ORDER BY sg.sequencia
