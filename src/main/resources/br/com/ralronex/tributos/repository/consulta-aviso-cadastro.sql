-- Quantos cadastros de idkey id e tipo tipocadastro atendem ao filtro de um aviso de cadastro (total > 0 mostra o
-- aviso). O filtro do aviso (condições já prefixadas por " and ", como AvisoCadastro as grava) entra no marcador
-- de String.format ao fim do WHERE, como condição SQL sobre cg (tribCadastroGeral),
-- p (pessoa), tci (imobiliário), tcm (mobiliário) e tcr (rural).
SELECT COUNT(*) AS total
  FROM tribcadastrogeral cg
  LEFT JOIN pessoa p
    ON p.pessoa = cg.pessoa
  LEFT JOIN tribcadastroimobiliario tci
    ON tci.tribcadastrogeral_idkey = cg.idkey
  LEFT JOIN tribcadastromobiliario tcm
    ON tcm.tribcadastrogeral_idkey = cg.idkey
  LEFT JOIN tribcadastrorural tcr
    ON tcr.tribcadastrogeral_idkey = cg.idkey
 WHERE cg.tipocadastro = :tipocadastro
   AND cg.idkey = :id
   %s
